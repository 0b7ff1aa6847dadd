/*
 * Sends an urgent help request after the user confirms it in a dialog, and shows the outcome in a
 * state line. The send button leads to confirmSend, whose positive answer calls sendHelp; the
 * request goes through MessageController. The button is disabled for the duration of the request
 * and enabled again on either outcome.
 */
package com.alreza.locate.ui.map.urgent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.message.MessageController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.widget.DialogBuilder;

import org.json.JSONObject;

/**
 * Urgent help, opened by the map's help button: after a confirmation it sends an SOS, which the
 * server passes on to the members of the user's groups, and shows whether it went out.
 */
public class UrgentHelpActivity extends BaseMeActivity {

    public static void start(Activity context) {
        context.startActivity(new Intent(context, UrgentHelpActivity.class));
    }

    /**
     * Shows sending, sent or failed; it is empty until the first send.
     */
    private TextView stateView;
    private View sendView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_urgent_help, containerLayout, true);
        titleView.setText(R.string.ctrl_urgent_help);
        stateView = findViewById(R.id.tv_help_state);
        sendView = findViewById(R.id.tv_help_send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSend();
            }
        });
    }

    /**
     * Cancelling only closes the dialog, so nothing is sent without an explicit confirmation.
     */
    private void confirmSend() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.tip_help_confirm))
                .setNegativeText(getString(R.string.ctrl_cancel))
                .setPositiveText(getString(R.string.ctrl_ok))
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onConfirm(DialogBuilder dialog) {
                        dialog.dismiss();
                        sendHelp();
                    }

                    @Override
                    public void onCancel(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The button stays disabled while the request runs, so one tap sends one SOS.
     */
    private void sendHelp() {
        // Disabled before the request starts, so further taps do nothing until an answer comes.
        sendView.setEnabled(false);
        stateView.setText(R.string.tip_help_sending);
        simpleFutureList.add(MessageController.getInstance(this).sendHelp(new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String ctrl, String act) {
                // Once the screen is finishing the answer is ignored and the views are left as
                // they are.
                if (isFinishing()) return;
                sendView.setEnabled(true);
                // A completed call with a non-zero ret counts as a failure, the same as a
                // transport failure.
                stateView.setText(ret == 0 ? R.string.tip_help_sent : R.string.tip_help_failed);
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String ctrl, String act) {
                if (isFinishing()) return;
                sendView.setEnabled(true);
                stateView.setText(R.string.tip_help_failed);
                // The toast carries the failure's own message; the state line only says the send
                // failed.
                showToast(msg);
            }
        }));
    }

    @Override
    public void onFunctionClick() {
    }
}
