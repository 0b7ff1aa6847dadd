/*
 * Lets a user reset a forgotten password with either a phone number, confirmed through SMSSDK
 * verification codes, or an email address, confirmed through a server-sent mail and a code.
 * clickGetVerify requests the code and starts a 60-second countdown on countdownTimer. clickReset
 * validates the form, then either submits the SMS code to SMSSDK, whose success event in the
 * registered EventHandler calls submitReset, or calls submitReset directly. The phone and password
 * fields are shared between the click handlers and the asynchronous callbacks.
 * showProgressBar(true) set by a click is cleared by whichever callback answers, and a successful
 * reset opens LoginActivity and closes this screen.
 */
package com.alreza.locate.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.AccountValidator;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseMeActivity {
    private String countryCode = "86";
    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.rl_msg)
    RelativeLayout rl_msg;
    @Bind(R.id.et_verify)
    EditText etVerify;
    @Bind(R.id.et_pwd)
    EditText etPwd;
    @Bind(R.id.tv_verify)
    TextView tv_verify;
    @Bind(R.id.ib_right_pwd)
    ImageButton ibPWdChagend;
    @Bind(R.id.ll_ck)
    LinearLayout ll_ck;

    /**
     * Set when SMSSDK reports the number verified without a code. clickReset then skips the code
     * check and submits straight away, as long as the number is still smartVerifiedPhone.
     */
    boolean smartVerified = false;
    private String smartVerifiedPhone;

    private EventHandler smsEventHandler;

    private long verifyRequestTime;
    private Timer countdownTimer;
    String phone;
    String password;
    private SimpleFuture requestFuture;


    /**
     * The account is passed on only when it is a valid phone number or email, so initViews
     * pre-fills the field only with usable values; the result returns to the caller under
     * requestCode.
     */
    public static void start(final Activity context, String phone, int requestCode) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        if (AccountValidator.isPhoneNumber(phone)
                || AccountValidator.isEmail(phone))
            intent.putExtra("phone", phone);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base class container before binding, because ButterKnife.bind
        // looks up ids in the view tree that exists at that moment.
        getLayoutInflater().inflate(R.layout.activity_forgot_pwd, containerLayout, true);
        ButterKnife.bind(this);
        initViews();
        // initSmsSdk registers the handler that clickGetVerify and clickReset rely on for their
        // SMS results.
        initSmsSdk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops any countdown still scheduled, and unregistering keeps SMSSDK
        // from calling back into this destroyed screen. Unbinding nulls the view fields last.
        if (countdownTimer != null)
            countdownTimer.cancel();
        if (smsEventHandler != null)
            SMSSDK.unregisterEventHandler(smsEventHandler);
        ButterKnife.unbind(this);
    }

    @Override
    public void onFunctionClick() {

    }

    private void initViews() {
        titleView.setText(getString(R.string.ctrl_forget_password));
        // There is one timer per screen; each code request schedules a new CountdownTask on it.
        countdownTimer = new Timer("FogCk");
        // The field starts as a hidden password. The typeface is reset because the password
        // variation otherwise switches the field to a monospace font.
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPwd.setTypeface(Typeface.DEFAULT);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extra yields an empty string, which leaves the field blank.
            phone = bundle.getString("phone", "");
            etPhone.setText(phone);
        }
        // The back key on the progress dialog closes it and cancels a reset request still running.
        // Only submitReset stores its future in requestFuture, so a pending mail request is not
        // cancelled. Returning false lets the key continue to default handling.
        setProgressBarOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (requestFuture != null && !requestFuture.isDone()) {
                        requestFuture.cancel();
                    }
                }
                return false;
            }
        });
    }

    @OnClick(R.id.ib_right_pwd)
    public void clickPwdRight() {
        // Toggles between hidden and shown text by checking the current transformation, and swaps
        // the icon to match.
        if (etPwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ibPWdChagend.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ibPWdChagend.setImageResource(R.drawable.ic_show_pwd);
        }
        // Changing the transformation moves the cursor, so it is put back at the end of the text.
        etPwd.setSelection(etPwd.getText().length());
    }

    @OnClick(R.id.tv_verify)
    public void clickGetVerify() {
        phone = etPhone.getText().toString().trim();
        // Accepts a phone number or an email. Anything else only shows the validation toast and
        // starts nothing.
        if (!TextUtils.isEmpty(phone)
                && (AccountValidator.isPhoneNumber(phone)
                || AccountValidator.isEmail(phone))) {
            // The label stays disabled until CountdownTask reaches the end of its 60 seconds. This
            // prevents a second request, and a second task, from being started in the meantime.
            tv_verify.setEnabled(false);
            // Stored in whole seconds; CountdownTask measures the remaining time against it.
            verifyRequestTime = System.currentTimeMillis() / 1000;
            countdownTimer.schedule(new CountdownTask(), 0, 1000);
            // Phone numbers get an SMS code through SMSSDK, whose answer arrives in
            // smsEventHandler; emails go to requestMailReset.
            if (AccountValidator.isPhoneNumber(phone))
                SMSSDK.getVerificationCode(countryCode, phone);
            else
                requestMailReset();
            etVerify.requestFocus();
            // Hidden again by the SMS event handler or by the mail request callbacks.
            showProgressBar(true);
        } else {
            showToast(R.string.tip_input_validate);
        }
    }

    @OnClick(R.id.tv_reset)
    public void clickReset() {
        phone = etPhone.getText().toString().trim();
        password = etPwd.getText().toString();
        String code = etVerify.getText().toString().trim();
        // Clears a smart verification left over for a different number and shows the code rows
        // again, before the checks below read smartVerified.
        if (smartVerified && !phone.equals(smartVerifiedPhone)) {
            // Another number than the one verified: it needs its own code.
            smartVerified = false;
            ll_ck.setVisibility(View.VISIBLE);
            rl_msg.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.tip_input_phone_number);
            etPhone.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            showToast(R.string.tip_input_password);
            etPwd.requestFocus();
        } else if (password.length() < 6 || password.length() > 16) {
            showToast(R.string.tip_input_validate_password);
            etPwd.requestFocus();
        } else if (TextUtils.isEmpty(code) && !smartVerified) {
            showToast(R.string.tip_input_the_verification_code);
            etVerify.requestFocus();
        } else {
            // Phone numbers go through SMSSDK first unless smart verified; the SDK's success event
            // then calls submitReset with the phone and password captured above.
            if (AccountValidator.isPhoneNumber(phone)) {//短信重置
                if (smartVerified)//智能验证已通过 直接提交
                    submitReset(phone, password, "", "");
                else//提交短信验证码
                    SMSSDK.submitVerificationCode(countryCode, phone, code);
                showProgressBar(true);
            } else if (AccountValidator.isEmail(phone)) {
                // For email, the address goes in the mail argument and the phone argument is
                // empty, together with the code the user entered.
                submitReset("", password, phone, code);
                showProgressBar(true);
            } else {
                showToast(R.string.tip_input_validate);
                etPhone.requestFocus();
            }
        }
    }

    private void initSmsSdk() {
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        smsEventHandler = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                // The body touches views and shows toasts, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e("SMSSDK", result + "");
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            switch (event) {
                                case SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES:
                                    break;
                                case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:
                                    showToast(getString(R.string.tip_verify_success));
                                    // Uses the phone and password fields captured when reset was
                                    // clicked. Its answer hides the progress bar.
                                    submitReset(phone, password, "", "");
                                    return;
                                case SMSSDK.EVENT_GET_VERIFICATION_CODE: {
                                    boolean smart = false;
                                    try {
                                        // A Boolean true in data means the number was verified
                                        // without sending a code. A null or non-Boolean value
                                        // makes the cast throw, which is caught and leaves smart
                                        // false.
                                        smart = (boolean) data;
                                    } catch (Exception e) {
                                    }
                                    if (smart) {
                                        // Records which number was verified, so clickReset can
                                        // drop the flag if the field changes, and hides the code
                                        // input rows.
                                        smartVerified = true;
                                        smartVerifiedPhone = phone;
                                        ll_ck.setVisibility(View.GONE);
                                        rl_msg.setVisibility(View.GONE);
                                        showToast(getString(R.string.tip_verify_success));
                                    } else {
                                        showToast(getString(R.string.tip_varify_code_sending));
                                    }
                                }
                                break;
                            }
                        } else if (result == SMSSDK.RESULT_ERROR) {
                            ((Throwable) data).printStackTrace();
                            // On error, data is treated as the Throwable and printed before the
                            // event chooses the toast.
                            switch (event) {
                                case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                                    showToast(getString(R.string.tip_varify_code_get_failed));
                                    break;
                                case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:
                                    showToast(getString(R.string.tip_verify_code_error));
                                    break;
                            }
                        }
                        // Runs for every event and result but a verified code, including ones
                        // not handled above.
                        showProgressBar(false);
                    }
                });
            }
        };
        // Registered once here and removed in onDestroy.
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    /**
     * Callers pass either phone or mail, with the other as an empty string. An empty password only
     * shows a toast and sends nothing.
     */
    private void submitReset(String phone, String pwd, String mail, String code) {
        if (TextUtils.isEmpty(pwd))
            showToast(R.string.tip_input_password);
        else
            requestFuture = mUserController.resetPassword(phone, pwd, mail, code, new LoopRequestCallbackBridge() {
                @Override
                public void onMainCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, Object data, String api_method, String requestId) {
                    handleResponse(e, asyncHttpResponse, statusCode, (JSONObject) data, api_method, requestId);
                }

                public void handleResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, JSONObject data, String api_method, String requestId) {
                    // Status 0 counts as success. Any other status on the completed path only
                    // hides the progress bar, without a message.
                    if (statusCode == 0) {
                        // Uses the activity's phone field rather than the parameter, so an email
                        // reset also hands the entered address to LoginActivity.
                        LoginActivity.start(101, ForgotPasswordActivity.this, ForgotPasswordActivity.this.phone);
                        finish();
                    }
                    showProgressBar(false);
                }

                @Override
                public void onMainFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, String data, String api_method, String requestId) {
                    // On failure, data carries the message shown to the user.
                    showToast(data);
                    showProgressBar(false);
                }
            });
    }

    private void requestMailReset() {
        // Sends the reset mail for the email address currently held in the phone field.
        mUserController.sendResetMail(phone, new LoopRequestCallbackBridge() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, Object data, String api_method, String requestId) {
                handleResponse(e, asyncHttpResponse, statusCode, (JSONObject) data, api_method, requestId);
            }

            public void handleResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, JSONObject data, String api_method, String requestId) {
                showProgressBar(false);
                // Status 0 confirms the mail and names the address in the toast; any other status
                // shows the generic request error.
                if (statusCode == 0)
                    ToastUtils.show(ForgotPasswordActivity.this, getString(R.string.tip_reg_help_msg_mail, phone));
                else
                    ToastUtils.show(ForgotPasswordActivity.this, R.string.tip_request_error);
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, String data, String api_method, String requestId) {
                showProgressBar(false);
                ToastUtils.show(ForgotPasswordActivity.this, data);
            }
        });
    }

    /**
     * Runs on the Timer's own thread once a second. It computes the remaining time there and posts
     * the view update to the UI thread.
     */
    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // Remaining seconds of the 60-second window: a request at 1000 gives 30 at 1030 and 1
            // at 1059.
            final long surplusTime = verifyRequestTime + 60 - System.currentTimeMillis() / 1000;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped once the activity is finishing, since onDestroy unbinds the views.
                    if (!isFinishing())
                        if (surplusTime > 1) {
                            tv_verify.setText(getString(R.string.tip_verify_code_send2_, surplusTime));
                        } else {
                            tv_verify.setEnabled(true);
                            tv_verify.setText(R.string.tip_verify_code_send2);
                            cancel();
                        }
                }
            });
        }
    }
}
