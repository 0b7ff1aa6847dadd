/*
 * Second step of binding a phone number or mail address to the current user: it requests a
 * verification code, counts down before a resend is allowed, and then binds the address with the
 * typed password. onCreate checks the extras and calls onClickRep straight away, so a code is
 * requested as soon as the screen opens. Phone codes go through SMSSDK, whose results reach
 * smsEventHandler, and a successful check there calls bindAccount. Mail codes are sent by
 * mUserController, and the typed code goes straight to bindAccount. One Timer runs CountdownTask
 * against lastSendTime, and onDestroy cancels it and unregisters the SMS handler.
 */
package com.alreza.locate.ui.me.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AccountBindSim2Activity extends BaseMeActivity {

    @Bind(R.id.btn_rep)
    Button btnRep;
    @Bind(R.id.et_pwd)
    EditText etPwd;
    @Bind(R.id.et_ver)
    EditText etVer;
    @Bind(R.id.ib_right_pwd)
    ImageView ibRpwd;
    @Bind(R.id.tv_send_to_sim)
    TextView tvSim;
    @Bind(R.id.ll_verify)
    LinearLayout ll_verify;
    @Bind(R.id.ll_tip)
    LinearLayout ll_tip;

    /**
     * Seconds the resend button stays disabled after a code is requested.
     */
    private static final int TIME_DELAY = 60;
    /**
     * Epoch seconds of the last code request, written by onClickRep and read on every
     * CountdownTask tick.
     */
    private long lastSendTime;

    /**
     * Created in onCreate only after the extras pass their check, and onClickRep schedules on it,
     * so onClickRep must not run before that point.
     */
    private Timer timer;
    private EventHandler smsEventHandler;

    private String sim;
    private String password;
    private boolean isPhone;

    /**
     * Replaced in onCreate by the "code" extra.
     */
    private String countryCode = "86";

    /**
     * Set by the SMS handler when the get-code result data is true. It lets onClickBind accept an
     * empty code and bind with "" without submitting a code.
     */
    private boolean verifiedBySmart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.activity_account_bind_sim2, containerLayout, true));
        sim = getIntent().getStringExtra("sim");
        isPhone = getIntent().getBooleanExtra("isPhone", true);
        // Leaves when there is no address, or when phone mode gets a value containing "@". The
        // return skips the timer and the SMS setup, which is why onDestroy checks both for null.
        if (sim == null || (isPhone && sim.contains("@"))) {
            finish();
            return;
        }
        countryCode = getIntent().getStringExtra("code");
        timer = new Timer("RegCk");

        initView();
        if (isPhone) {
            initSmsSdk();
        }
        // Asks for the first code as soon as the screen opens.
        onClickRep();
    }

    private void initView() {
        titleView.setText(R.string.ctrl_account_bind);
        // The password starts out readable, and onClickRePwd flips it between hidden and shown.
        etPwd.setTransformationMethod(HideReturnsTransformationMethod
                .getInstance());
        tvSim.setText(getString(R.string.tip_account_sim_verity_str, sim));
    }

    @Override
    public void onFunctionClick() {

    }

    /**
     * Uses an Intent subclass with an instance initializer to add the three extras, whose keys
     * match what onCreate reads.
     */
    public static void start(Context cxt, final String sim, final String code, final boolean isPhone) {
        cxt.startActivity(new Intent(cxt, AccountBindSim2Activity.class) {
            {
                putExtra("sim", sim);
                putExtra("code", code);
                putExtra("isPhone", isPhone);
            }

        });
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        // Null checks cover the early finish in onCreate and the mail case, where no handler is
        // registered.
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
        if (timer != null) {
            // Cancelling stops pending ticks, so no countdown keeps running after the screen is
            // gone.
            timer.cancel();
        }
        super.onDestroy();

    }

    @OnClick(R.id.ib_right_pwd)
    void onClickRePwd() {
        if (etPwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
            etPwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            ibRpwd.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            etPwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            ibRpwd.setImageResource(R.drawable.ic_show_pwd);
        }
        // Moves the caret back to the end, after the text length, once the transformation has been
        // changed.
        etPwd.setSelection(etPwd.getText().length());
    }

    @OnClick(R.id.btn_rep)
    void onClickRep() {
        // Stays disabled until CountdownTask re-enables it after about TIME_DELAY seconds.
        btnRep.setEnabled(false);
        lastSendTime = System.currentTimeMillis() / 1000;
        // Schedules a new task that ticks once a second, with no initial delay.
        timer.schedule(new CountdownTask(), 0, 1000);
        if (isPhone) {
            SMSSDK.getVerificationCode(countryCode, sim);
        } else {
            sendBindMail();
        }
        // Hidden again by the SMS handler or by the mail callback.
        showProgressBar(true);
    }

    @OnClick(R.id.rl_bind)
    void onClickBind() {
        String ver = etVer.getText().toString().trim();
        password = etPwd.getText().toString().trim();

        // Checks run in order: a code is needed unless verifiedBySmart is set, then a password,
        // then a length of 6 to 16. For example, a 5-character password is rejected and a
        // 16-character one is accepted.
        if (ver.isEmpty() && !verifiedBySmart) {
            showToast(getString(R.string.tip_input_the_verify_code_in));
            etVer.requestFocus();
        } else if (password.isEmpty()) {
            ToastUtils.show(this, R.string.tip_input_password);
        } else if (password.length() < 6 || password.length() > 16) {
            ToastUtils.show(this, R.string.tip_input_validate_password);
        } else {
            //手机需验证
            if (isPhone) {
                if (verifiedBySmart) {
                    bindAccount("");
                } else {
                    // Only submits the code here. The bind happens in smsEventHandler once SMSSDK
                    // reports that the code matched.
                    SMSSDK.submitVerificationCode(countryCode, sim, ver);
                }
            } else {
                // A mail code is checked by the server as part of bindMail.
                bindAccount(ver);
            }
            showProgressBar(true);
        }
    }


    private void sendBindMail() {
        //发送邮件
        mUserController.sendVerifyMail(sim, new LoopRequestCallbackBridge<JSONObject>() {

            @Override
            public void onMainCompleted(final Exception e, final AsyncHttpResponse resp, int ret, final JSONObject data, String controller, String action) {
                showProgressBar(false);
                // A ret of 0 counts as success and shows a hint naming the address. Any other
                // value shows the generic error.
                if (ret == 0) {
                    ToastUtils.show(AccountBindSim2Activity.this, getString(R.string.tip_reg_help_msg_mail, sim));
                } else {
                    ToastUtils.show(AccountBindSim2Activity.this, R.string.tip_request_error);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String controller, String action) {
                showProgressBar(false);
                ToastUtils.show(AccountBindSim2Activity.this, msg);
            }
        });
    }

    //绑定账户
    private void bindAccount(final String code) {
        // password is stored by onClickBind. This is also what bindAccount uses when it is called
        // from the SMS handler.
        if (password == null) return;
        if (password.isEmpty())
            ToastUtils.show(AccountBindSim2Activity.this, R.string.tip_input_password);
        else
            //手机绑定
            if (isPhone) {
                mUserController.bindPhone(sim, mUserPreference.getUserId(),
                        password, code, new LoopRequestCallbackBridge<JSONObject>() {

                            @Override
                            public void onMainCompleted(final Exception e, final AsyncHttpResponse resp, int ret, final JSONObject data, String controller, String action) {
                                // A non-zero ret goes through onMainFailure with the generic
                                // message, so a single path restores the tourist flag and hides
                                // the progress bar.
                                if (ret != 0) {
                                    onMainFailure(e, resp, ret, getString(R.string.tip_request_error), controller, action);
                                    return;
                                }
                                // On success the user stops being a tourist and is marked
                                // phone-bound. Cached info is refreshed, and the screen moves to
                                // AccountBindActivity and closes.
                                mUserPreference.setTourist(false);
                                mUserPreference.setPhoneBound(true);

                                mUserController.refreshUserInfo();

                                startActivity(new Intent(AccountBindSim2Activity.this, AccountBindActivity.class));
                                finish();
                            }

                            @Override
                            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String controller, String action) {
                                // Sets the tourist flag back on when the stored account type is
                                // still "tourist".
                                if (mUserPreference.getAccountType().equals("tourist")) {
                                    mUserPreference.setTourist(true);
                                }
                                showProgressBar(false);
                                showToast(String.format("%s：%s", getString(R.string.tip_bind_failed), msg));
                            }
                        }
                );
            }
            //邮箱绑定
            else {
                mUserController.bindMail(sim, mUserPreference.getUserId(),
                        password, code, new LoopRequestCallbackBridge<JSONObject>() {

                            @Override
                            public void onMainCompleted(final Exception e, final AsyncHttpResponse resp, int ret, final JSONObject data, String controller, String action) {
                                if (ret != 0) {
                                    onMainFailure(e, resp, ret, getString(R.string.tip_request_error), controller, action);
                                    return;
                                }
                                // This is the mail counterpart of the phone success path, and it
                                // marks the mail as bound.
                                mUserPreference.setTourist(false);
                                mUserPreference.setMailBound(true);

                                mUserController.refreshUserInfo();
                                startActivity(new Intent(AccountBindSim2Activity.this, AccountBindActivity.class));
                                finish();
                            }

                            @Override
                            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String controller, String action) {
                                if (mUserPreference.getAccountType().equals("tourist")) {
                                    mUserPreference.setTourist(true);
                                }
                                showProgressBar(false);
                                showToast(String.format("%s：%s", getString(R.string.tip_bind_failed), msg));
                            }
                        }
                );
            }
    }

    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // Seconds still to wait. Take lastSendTime 1000 and a current time of 1059: the result
            // is 1000 + 60 - 1059 = 1, so the else branch re-enables the button. The label
            // therefore counts down to 2 before it resets.
            final long surplusTime = lastSendTime + TIME_DELAY - System.currentTimeMillis() / 1000;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // btnRep is null after ButterKnife.unbind, so a tick that runs late does
                    // nothing.
                    if (btnRep != null) {
                        if (surplusTime > 1) {
                            btnRep.setText(getString(R.string.tip_verify_code_send2_, surplusTime));
                        } else {
                            btnRep.setEnabled(true);
                            btnRep.setText(R.string.ctrl_report);
                            // Cancels only this task and leaves the Timer usable for the next
                            // request.
                            CountdownTask.this.cancel();
                        }
                    }
                }
            });
        }
    }

    private void initSmsSdk() {
        // 初始化短信SDK
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // afterEvent posts its work to the UI thread because every branch touches views or toasts.
        smsEventHandler = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            // 回调完成
                            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                                //核对验证码成功，可以绑定
                                showToast(getString(R.string.tip_verify_success));
                                bindAccount("");
                            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                //获取验证码
                                boolean smart = false;
                                try {
                                    // If data is not a Boolean, the cast throws and smart stays
                                    // false.
                                    smart = (boolean) data;
                                } catch (Exception e) {
                                }
                                // When the SMS service reports the number as already verified,
                                // code entry and its tip are hidden, and onClickBind will then
                                // bind without a code.
                                if (smart) {
                                    verifiedBySmart = true;
                                    ll_tip.setVisibility(View.GONE);
                                    ll_verify.setVisibility(View.GONE);
                                    showToast(getString(R.string.tip_verify_success));
                                } else {
                                    showToast(getString(R.string.tip_varify_code_sending));
                                }
                            }
                        } else if (result == SMSSDK.RESULT_ERROR) {
                            ((Throwable) data).printStackTrace();
                            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                                //核对验证码失败
                                showToast(getString(R.string.tip_verify_code_error));
                            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                //获取验证码失败
                                showToast(getString(R.string.tip_varify_code_get_failed));
                            }
                        }
                        // Runs after every event, whether it succeeded, failed or was not
                        // recognised.
                        showProgressBar(false);
                    }
                });
            }
        };
        SMSSDK.registerEventHandler(smsEventHandler);
    }
}
