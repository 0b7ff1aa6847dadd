/*
 * Runs one live video call with a device, showing the device's name, a state line and a timer that
 * starts on answer. onCreate chooses between requestLive and answerLive from the intent, and
 * onNewIntent can answer later while the screen is already open. The answered flag keeps the call
 * from being answered twice and tells onDestroy whether there is a call to end. The static
 * activeCallUserId is the state this screen shares with other code.
 */
package com.alreza.locate.ui.me.vipfunction;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.vedio.VedioController;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Live video of a device ("userId"). Opened without "isComingCall", it asks the server to open a
 * video call room with the device (startCall, not passive); the device then calls the app back,
 * and CallReceiver, seeing the caller in activeCallUserId, brings this screen back with
 * "isComingCall" so the call is answered at once. activeCallUserId stays set while the screen is
 * up; leaving ends the call.
 */
public class LiveActivity extends BaseActivity {

    /**
     * The device whose live session is up, or null.
     */
    public static String activeCallUserId;

    private TextView tv_live_state;
    private Chronometer ch_live_time;

    private String userId;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        // Without a device id there is nothing to call, so the screen closes before any layout or
        // shared state is set.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        // Set before the request goes out, so a call back from this device is recognised even if
        // it arrives before the server's reply.
        activeCallUserId = userId;
        setContentView(R.layout.activity_live);
        TextView tv_live_name = (TextView) findViewById(R.id.tv_live_name);
        tv_live_state = (TextView) findViewById(R.id.tv_live_state);
        ch_live_time = (Chronometer) findViewById(R.id.ch_live_time);
        findViewById(R.id.tv_live_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String name = V3AllInfoDAO.getInstance().getMemberName(userId);
        tv_live_name.setText(TextUtils.isEmpty(name) ? userId : name);
        ch_live_time.setVisibility(View.GONE);

        if (getIntent().getBooleanExtra("isComingCall", false)) {
            answerLive();
        } else {
            requestLive();
        }
    }

    /**
     * The device's call back arrives here when this screen is already open.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a call back from this screen's own device is answered; an intent for any other id
        // is ignored here.
        if (intent.getBooleanExtra("isComingCall", false) && userId != null
                && userId.equals(intent.getStringExtra("userId"))) {
            answerLive();
        }
    }

    private void requestLive() {
        tv_live_state.setText(R.string.tip_live_requesting);
        simpleFutureList.add(VedioController.getInstance(this).startCall(0, 1, userId, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction) {
                // Once the call has been answered, a late reply must not overwrite the live state
                // or close the screen.
                if (isFinishing() || answered) return;
                // Success needs ret 0 and a non-empty RID in the data; anything else counts as a
                // failed call.
                if (ret == 0 && data != null && !TextUtils.isEmpty(data.optString("RID"))) {
                    tv_live_state.setText(R.string.tip_live_waiting);
                } else {
                    ToastUtils.show(LiveActivity.this, R.string.tip_call_failed);
                    finish();
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                if (isFinishing()) return;
                ToastUtils.show(LiveActivity.this, err);
                finish();
            }
        }));
    }

    private void answerLive() {
        if (answered) {
            return;
        }
        try {
            // Any exception from answering closes the screen, and answered stays false, so
            // onDestroy does not try to end a call.
            EMClient.getInstance().callManager().answerCall();
        } catch (Exception e) {
            ToastUtils.show(this, R.string.tip_call_failed);
            finish();
            return;
        }
        answered = true;
        tv_live_state.setText(R.string.tip_live_on);
        ch_live_time.setVisibility(View.VISIBLE);
        // Basing the timer on the current elapsed time makes it count from 00:00.
        ch_live_time.setBase(SystemClock.elapsedRealtime());
        ch_live_time.start();
    }

    @Override
    protected void onDestroy() {
        // The shared id is cleared only while it still names this device, so it is not wiped if
        // another live screen has since set its own.
        if (userId != null && userId.equals(activeCallUserId)) {
            activeCallUserId = null;
        }
        if (answered) {
            answered = false;
            ch_live_time.stop();
            try {
                // Errors from ending the call are dropped, so onDestroy still reaches
                // super.onDestroy.
                EMClient.getInstance().callManager().endCall();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }
}
