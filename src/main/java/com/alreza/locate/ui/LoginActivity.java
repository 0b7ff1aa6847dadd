package com.alreza.locate.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseActivity;
import com.alreza.locate.ui.main.Main;
import com.alreza.locate.utils.AppPrefs;

import org.json.JSONObject;

/**
 * The launcher and the login screen. A first run goes on to the guide pages, a user still logged
 * in goes on to the main screen; anyone else logs in here with an account (UID, WID, phone or
 * mail) and a password that the server checks. UserController keeps the session it returns.
 */
public class LoginActivity extends BaseActivity {
    private static final int REQUEST_CODE_FORGOT_PWD = 100;

    private EditText etAccount;
    private EditText etPwd;

    /**
     * Opens the login screen with the account filled in, e.g. after a password reset. A login
     * screen already below the caller is brought back (onNewIntent) instead of a second one.
     */
    public static void start(int requestCode, Activity context, String phone) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("phone", phone);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 首次启动先看引导页 (GuideActivity sets the state and comes back here by its login button)
        if (AppPrefs.getInstance(this).getGuideState() != 1) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            return;
        }
        // 已登录直接进主页
        if (!TextUtils.isEmpty(mUserPreference.getToken())) {
            startActivity(new Intent(this, Main.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        etAccount = (EditText) findViewById(R.id.et_login_account);
        etPwd = (EditText) findViewById(R.id.et_login_pwd);
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordActivity.start(LoginActivity.this, etAccount.getText().toString().trim(), REQUEST_CODE_FORGOT_PWD);
            }
        });
        fillAccount(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        fillAccount(intent);
    }

    @Override
    protected boolean isSupportSwipeFinish() {
        return false;
    }

    /**
     * Puts the account handed over by start() into the form and leaves the password to type.
     */
    private void fillAccount(Intent intent) {
        String phone = intent.getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            etAccount.setText(phone);
            etPwd.setText("");
            etPwd.requestFocus();
        }
    }

    private void login() {
        String account = etAccount.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.tip_input_account);
            etAccount.requestFocus();
        } else if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.tip_input_password);
            etPwd.requestFocus();
        } else {
            hideInputMethod(etPwd);
            showProgressBar(true, getString(R.string.tip_logining));
            simpleFutureList.add(mUserController.login(account, pwd, new LoopRequestCallbackBridge<JSONObject>() {
                @Override
                public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String ctrl, String act) {
                    showProgressBar(false);
                    if (ret == 0) {
                        // The session is stored by now; the main screen starts a fresh task.
                        Intent intent = new Intent(LoginActivity.this, Main.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(R.string.tip_login_failed);
                    }
                }

                @Override
                public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String ctrl, String act) {
                    showProgressBar(false);
                    showToast(msg);
                }
            }));
        }
    }
}
