/*
 * Edits either the nickname or the signature in one layout, chosen by the type extra. onCreate
 * fills the field from the user settings, and the title button calls onFunctionClick, which checks
 * the value and sends it with setName or setTag. The screen closes only on success.
 */
package com.alreza.locate.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;

/**
 * Edits the user's nickname or signature. The value goes to the server; on success UserController
 * keeps it in the user settings, where MeInfoActivity reads it again in onResume.
 */
public class EditMeActivity extends BaseMeActivity {

    /**
     * Passed as a serializable extra; only EDITTYPE_MARK selects the signature.
     */
    public enum EDITTYPE {
        EDITTYPE_NAME, EDITTYPE_MARK
    }

    private EditText etContent;
    private boolean isMark;

    public static void start(Activity context, EDITTYPE type) {
        Intent intent = new Intent(context, EditMeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_edit_info, containerLayout, true);
        // Enum constants are singletons, so == works here; a missing or other type falls back to
        // the nickname.
        isMark = getIntent().getSerializableExtra("type") == EDITTYPE.EDITTYPE_MARK;
        titleView.setText(isMark ? R.string.ctrl_edit_signature : R.string.ctrl_edit_nickname);
        functionView.setText(R.string.ctrl_complete);
        functionView.setVisibility(View.VISIBLE);
        etContent = (EditText) findViewById(R.id.et_edit_info);
        // A null stored value leaves the field empty.
        String value = isMark ? mUserPreference.getSignature() : mUserPreference.getUserName();
        if (value != null) {
            etContent.setText(value);
            // Puts the cursor after the existing text.
            etContent.setSelection(value.length());
        }
    }

    /**
     * Saves: a nickname may not be empty, a signature may.
     */
    @Override
    public void onFunctionClick() {
        // Trimming makes a nickname of spaces count as empty and be refused.
        String value = etContent.getText().toString().trim();
        if (!isMark && TextUtils.isEmpty(value)) {
            showToast(R.string.tip_input_nickname);
            return;
        }
        showProgressBar(true, getString(R.string.tip_saving));
        LoopRequestCallbackBridge<String> callback = new LoopRequestCallbackBridge<String>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, String content, String ctrl, String act) {
                showProgressBar(false);
                if (ret == 0) {
                    showToast(R.string.tip_modify_success);
                    hideInputMethod(etContent);
                    finish();
                } else {
                    showToast(R.string.tip_request_error);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String ctrl, String act) {
                showProgressBar(false);
                showToast(msg);
            }
        };
        simpleFutureList.add(isMark ? mUserController.setTag(value, callback) : mUserController.setName(value, callback));
    }
}
