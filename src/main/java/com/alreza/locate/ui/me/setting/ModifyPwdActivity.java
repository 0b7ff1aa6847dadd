/*
 * Lets a user of type "1" change their password by entering the old password, a new one and its
 * confirmation. onCreate rejects other user types with a toast and finishes before any view is
 * bound; otherwise it binds the inflated layout and sets the three fields to password input. Each
 * eye button toggles its own field between masked and plain text. onClickReset checks the inputs
 * in a fixed order and stops at the first failure with a toast and focus on that field. Only then
 * does it call mUserController.modifyPassword behind a progress bar, finishing the screen on
 * success.
 */
package com.alreza.locate.ui.me.setting;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.SettingsHelper;
import com.alreza.locate.utils.ToastUtils;

import org.json.JSONObject;

public class ModifyPwdActivity extends BaseMeActivity {

    /**
     * Old, new and confirmation fields, each with a button beside it that toggles whether its text
     * is masked.
     */
    @Bind(R.id.et_pwd)
    EditText etPwd;
    @Bind(R.id.ib_right_pwd)
    ImageButton ibRightPwd;
    @Bind(R.id.et_pwd2)
    EditText etPwd2;
    @Bind(R.id.ib_right_pwd2)
    ImageButton ibRightPwd2;
    @Bind(R.id.et_pwd3)
    EditText etPwd3;
    @Bind(R.id.ib_right_pwd3)
    ImageButton ibRightPwd3;

    @Override
    public void onFunctionClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only users of type "1" may change their password
        if (!"1".equals(SettingsHelper.getInstance(this).getUserType())) {
            showToast(getString(R.string.tip_quick_user_cannot_modify_pwd));
            // On this branch the layout is never inflated, and the bound fields stay null.
            finish();
        } else {
            View containerView = getLayoutInflater().inflate(R.layout.activity_modify_pwd, containerLayout, true);
            // Binding against containerView scopes the id lookups to the inflated layout.
            ButterKnife.bind(this, containerView);

            titleView.setText(R.string.ctrl_modify_pwd);
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // A password input type switches the EditText to a monospace typeface, so the default
            // typeface is set back afterwards; the same pair repeats for the other two fields.
            etPwd.setTypeface(Typeface.DEFAULT);

            etPwd2.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPwd2.setTypeface(Typeface.DEFAULT);

            etPwd3.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPwd3.setTypeface(Typeface.DEFAULT);
        }
    }

    @OnClick(R.id.ib_right_pwd)
    void onClickRightPwd() {
        // The current transformation decides the direction: masked becomes plain through
        // HideReturnsTransformationMethod with the ic_show_pwd2 icon, and anything else becomes
        // masked with ic_show_pwd. The other two toggles follow the same pattern.
        if (etPwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ibRightPwd.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ibRightPwd.setImageResource(R.drawable.ic_show_pwd);
        }
        // Focus returns to the field with the cursor placed after the last character.
        etPwd.requestFocus();
        etPwd.setSelection(etPwd.getText().length());
    }

    @OnClick(R.id.ib_right_pwd2)
    void onClickRightPwd2() {
        if (etPwd2.getTransformationMethod() instanceof PasswordTransformationMethod) {
            etPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ibRightPwd2.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            etPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ibRightPwd2.setImageResource(R.drawable.ic_show_pwd);
        }
        etPwd2.requestFocus();
        etPwd2.setSelection(etPwd2.getText().length());
    }

    @OnClick(R.id.ib_right_pwd3)
    void onClickRightPwd3() {
        if (etPwd3.getTransformationMethod() instanceof PasswordTransformationMethod) {
            etPwd3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ibRightPwd3.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            etPwd3.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ibRightPwd3.setImageResource(R.drawable.ic_show_pwd);
        }
        etPwd3.requestFocus();
        etPwd3.setSelection(etPwd3.getText().length());
    }

    @OnClick(R.id.bt_reset)
    void onClickReset() {
        // Checks run in the order old, new, confirmation, and the first failure returns; both
        // passwords must be 6 to 16 characters inclusive. Example: an old password "abc12" has 5
        // characters, so it stops at the second check with focus on etPwd.
        String normalPwd = etPwd.getText().toString();
        String pwd = etPwd2.getText().toString();
        String pwdSec = etPwd3.getText().toString();

        if (TextUtils.isEmpty(normalPwd)) {
            ToastUtils.show(this, getString(R.string.tip_input_the_normal_pwd));
            etPwd.requestFocus();
            return;
        }

        if (normalPwd.length() < 6 || normalPwd.length() > 16) {
            ToastUtils.show(this, getString(R.string.tip_input_validate_password));
            etPwd.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(this, getString(R.string.tip_input_the_new_pwd));
            etPwd2.requestFocus();
            return;
        }

        if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtils.show(this, getString(R.string.tip_input_validate_password));
            etPwd2.requestFocus();
            return;
        }

        // An empty confirmation reuses the invalid-password message.
        if (TextUtils.isEmpty(pwdSec)) {
            ToastUtils.show(this, getString(R.string.tip_input_validate_password));
            etPwd3.requestFocus();
            return;
        }

        // Example: new "secret12" with confirmation "secret13" fails here and focuses the
        // confirmation field.
        if (!pwd.equals(pwdSec)) {
            ToastUtils.show(this, getString(R.string.tip_input_the_pwd_confi));
            etPwd3.requestFocus();
            return;
        }

        // Here pwdSec already equals pwd, so this rejects a new password identical to the old one
        // and sends no request.
        if (pwdSec.equals(normalPwd)) {
            ToastUtils.show(this, getString(R.string.tip_input_the_pwd_same));
        } else {
            showProgressBar(false, true, getString(R.string.tip_loading));
            // The callback clears the progress bar first in both outcomes.
            mUserController.modifyPassword(normalPwd, true, pwd, true, new LoopRequestCallbackBridge() {
                @Override
                public void onMainCompleted(Exception error, AsyncHttpResponse response, int statusCode, Object result, String apiController, String apiAction) {
                    onResult(error, response, statusCode, (JSONObject) result, apiController, apiAction);
                }

                public void onResult(Exception error, AsyncHttpResponse response, int statusCode, JSONObject result, String apiController, String apiAction) {
                    // Any completed response counts as success: the progress bar is hidden, the
                    // screen finishes and a success toast appears.
                    showProgressBar(false);
                    finish();
                    showToast(getString(R.string.tip_modify_pwd_success));
                }

                @Override
                public void onMainFailure(Exception error, AsyncHttpResponse response, int statusCode, String errMsg, String apiController, String apiAction) {
                    showProgressBar(false);
                    // A status of -1 gives a generic error toast with focus back on the
                    // old-password field; any other status shows the server's message.
                    if (statusCode == -1) {
                        etPwd.requestFocus();
                        showToast(getString(R.string.tip_modify_pwd_error));
                    } else {
                        showToast(errMsg);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_ME_SET_CHANGE_THE_PASSWORD");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_CHANGE_THE_PASSWORD");

    }

    @Override
    protected void onDestroy() {
        // Hides a progress bar that may still be showing if the screen closes mid-request, before
        // the views are unbound.
        showProgressBar(false);
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
