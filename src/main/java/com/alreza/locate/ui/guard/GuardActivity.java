package com.alreza.locate.ui.guard;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.message.MessageController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.utils.ToastUtils;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Guard mode, opened from the map with the minutes ("TIME") and the password ("PWD") chosen in
 * GuardDialogBuilder. It counts the minutes down; only the password ends the guard early and
 * closes the screen (back and the edge swipe do not). When the time runs out with the guard still
 * on, a help request goes to the user's groups, and the screen can then be left.
 */
public class GuardActivity extends BaseActivity {

    private TextView tv_guard_left;
    private TextView tv_guard_state;
    private EditText et_guard_pwd;
    private TextView tv_guard_stop;

    private String pwd;
    private CountDownTimer timer;
    /**
     * True from the start until the password ends the guard or the time runs out.
     */
    private boolean guarding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int time = getIntent().getIntExtra("TIME", 0);
        pwd = getIntent().getStringExtra("PWD");
        if (time <= 0 || TextUtils.isEmpty(pwd)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_guard);
        tv_guard_left = findViewById(R.id.tv_guard_left);
        tv_guard_state = findViewById(R.id.tv_guard_state);
        et_guard_pwd = findViewById(R.id.et_guard_pwd);
        tv_guard_stop = findViewById(R.id.tv_guard_stop);
        tv_guard_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopGuard();
            }
        });
        startGuard(time * 60 * 1000L);
    }

    private void startGuard(long millis) {
        guarding = true;
        tv_guard_state.setText(R.string.tip_guard_on);
        showLeft(millis);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showLeft(0);
                guardTimeUp();
            }
        };
        timer.start();
    }

    /**
     * Shows the time left as mm:ss, e.g. 90 500 ms gives "01:31" (rounded up to whole seconds).
     */
    private void showLeft(long millis) {
        long seconds = (millis + 999) / 1000;
        tv_guard_left.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * The guard ran out without the password: asks the server to send help.
     */
    private void guardTimeUp() {
        guarding = false;
        et_guard_pwd.setVisibility(View.GONE);
        tv_guard_stop.setText(R.string.ctrl_ok);
        tv_guard_state.setText(R.string.tip_guard_help_sending);
        simpleFutureList.add(MessageController.getInstance(this).sendHelp(new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction) {
                if (isFinishing()) return;
                tv_guard_state.setText(ret == 0 ? R.string.tip_guard_help_sent : R.string.tip_guard_help_failed);
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                if (isFinishing()) return;
                tv_guard_state.setText(R.string.tip_guard_help_failed);
                ToastUtils.show(GuardActivity.this, err);
            }
        }));
    }

    private void stopGuard() {
        if (!guarding) {
            finish();
            return;
        }
        if (pwd.equals(et_guard_pwd.getText().toString())) {
            guarding = false;
            timer.cancel();
            ToastUtils.show(this, R.string.tip_guard_stopped);
            finish();
        } else {
            et_guard_pwd.setText("");
            ToastUtils.show(this, R.string.tip_guard_pwd_error);
        }
    }

    @Override
    public void onBackPressed() {
        if (guarding) {
            ToastUtils.show(this, R.string.tip_guard_input_pwd);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isSupportSwipeFinish() {
        return false;
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
