/*
 * First step of binding: the user enters a phone number or mail address, checked by
 * AccountValidator according to the isPhone extra. The server is then asked whether the account
 * already exists. If it does not, AccountBindSim2Activity opens with the address, countryCode and
 * the mode.
 */
package com.alreza.locate.ui.me.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.AccountValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindSimActivity extends BaseMeActivity {

    @Bind(R.id.et_sim)
    EditText etSim;

    /**
     * Never changed here, so AccountBindSim2Activity always receives "86" from this screen.
     */
    private String countryCode = "86";
    /**
     * Reads true when the launching Intent has no "isPhone" extra.
     */
    private boolean isPhone = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.activity_account_bind_sim, containerLayout, true));
        isPhone = getIntent().getBooleanExtra("isPhone", true);
        titleView.setText(R.string.ctrl_account_bind);
        etSim.setHint(isPhone ? R.string.ctrl_phone_number : R.string.ctrl_mail);
    }

    @Override
    public void onFunctionClick() {
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @OnClick(R.id.rl_bind)
    void clickBind() {
        String sim = etSim.getText().toString().trim();
        if (TextUtils.isEmpty(sim))
            showToast(R.string.tip_input_phone_number);
        else if (isPhone && AccountValidator.isPhoneNumber(sim)) {
            checkUserExist(sim, true);
        } else if (!isPhone && AccountValidator.isEmail(sim)) {
            checkUserExist(sim, false);
        } else {
            showToast(getString(R.string.tip_input_validate));
        }
    }

    //检查用户是否存在
    public void checkUserExist(final String sim, final boolean isPhone) {
        // An "Exist" value of 0 means no account uses the address, so the flow moves on. Any other
        // value shows the user-exists toast. If "Exist" is missing, the JSONException is swallowed
        // and nothing visible happens.
        mUserController.checkAccountExist(sim,
                new LoopRequestCallbackBridge<JSONObject>() {

                    @Override
                    public void onMainCompleted(final Exception e, final AsyncHttpResponse resp, int ret, final JSONObject data, String controller, String action) {
                        try {
                            if (data.getInt("Exist") == 0) {
                                AccountBindSim2Activity.start(AccountBindSimActivity.this, sim, countryCode, isPhone);
                            } else {
                                showToast(R.string.tip_register_user_exist);
                            }
                        } catch (JSONException e1) {
                        }
                    }

                    @Override
                    public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String msg, String controller, String action) {
                        // Shows the server's failure message as it is.
                        showToast(msg);
                    }
                }
        );
    }
}
