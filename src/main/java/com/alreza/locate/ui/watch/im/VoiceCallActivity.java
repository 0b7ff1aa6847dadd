package com.alreza.locate.ui.watch.im;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.alreza.locate.R;
import com.alreza.locate.controller.image.ImageController;
import com.alreza.locate.model.device.DeviceModel;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.utils.ToastUtils;

/**
 * The call screen for a voice call a device started, opened by CallReceiver once the server has
 * opened the call room ("RID") with extras "device" (DeviceModel), "isComingCall" and "RID". An
 * incoming call can be answered or refused; once answered, the time in the call runs until hang
 * up. Leaving the screen in any way ends (or refuses) the call.
 */
public class VoiceCallActivity extends BaseActivity {
    private static final String TAG = "VoiceCallActivity";

    private ImageView iv_call_avatar;
    private TextView tv_call_name;
    private TextView tv_call_state;
    private Chronometer ch_call_time;
    private TextView tv_call_answer;

    protected DeviceModel device;
    protected String rid;
    private boolean isComingCall;
    private boolean answered;
    /** Set once the call has been ended or refused, so it is done only once. */
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = getIntent().getParcelableExtra("device");
        rid = getIntent().getStringExtra("RID");
        isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        if (device == null || TextUtils.isEmpty(rid)) {
            closed = true;
            finish();
            return;
        }
        setContentView(R.layout.activity_watch_call);
        iv_call_avatar = findViewById(R.id.iv_call_avatar);
        tv_call_name = findViewById(R.id.tv_call_name);
        tv_call_state = findViewById(R.id.tv_call_state);
        ch_call_time = findViewById(R.id.ch_call_time);
        tv_call_answer = findViewById(R.id.tv_call_answer);
        tv_call_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        findViewById(R.id.tv_call_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        EMLog.d(TAG, "call room " + rid + " with " + device.getDeviceID());

        tv_call_name.setText(TextUtils.isEmpty(device.getName()) ? device.getDeviceID() : device.getName());
        ImageController.getInstance(this).displayImage(device.getImgID(), iv_call_avatar);
        tv_call_state.setText(isVideo() ? R.string.tip_call_video_coming : R.string.tip_call_voice_coming);
        // Only an incoming call waits to be answered.
        tv_call_answer.setVisibility(isComingCall ? View.VISIBLE : View.GONE);
        ch_call_time.setVisibility(View.GONE);
    }

    /**
     * Whether this screen carries a video call; VideoCallActivity says yes.
     */
    protected boolean isVideo() {
        return false;
    }

    private void answer() {
        if (answered || closed) {
            return;
        }
        try {
            EMClient.getInstance().callManager().answerCall();
        } catch (Exception e) {
            ToastUtils.show(this, R.string.tip_call_failed);
            closeCall();
            finish();
            return;
        }
        answered = true;
        tv_call_answer.setVisibility(View.GONE);
        tv_call_state.setText(R.string.tip_call_talking);
        ch_call_time.setVisibility(View.VISIBLE);
        ch_call_time.setBase(SystemClock.elapsedRealtime());
        ch_call_time.start();
    }

    private void hangUp() {
        closeCall();
        finish();
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    /**
     * Ends an answered call, or refuses one not answered yet. Errors from the call manager are
     * ignored: the screen closes either way.
     */
    private void closeCall() {
        if (closed) {
            return;
        }
        closed = true;
        if (ch_call_time != null) {
            ch_call_time.stop();
        }
        try {
            if (answered) {
                EMClient.getInstance().callManager().endCall();
            } else {
                EMClient.getInstance().callManager().rejectCall();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        closeCall();
        super.onDestroy();
    }
}
