/*
 * Edits the Wi-Fi name and password for a device and submits them to the server as one
 * "name,password" string. onCreate reads the device id and the stored value from the intent and
 * fills the fields from that value. The password field has a show/hide toggle that appears with
 * focus or text. The scan button opens WifiChooseActivity for a result, and a chosen network name
 * replaces the name field. The function button checks the name and sends the joined value through
 * DeviceController.setWifi.
 */
package com.alreza.locate.ui.watch;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.ToastUtils;

import org.json.JSONObject;

public class WifiActivity extends BaseMeActivity {

    @Bind(R.id.et_phone)
    EditText et_phone;
    @Bind(R.id.et_pwd)
    EditText et_pwd;
    @Bind(R.id.ib_right_pwd)
    ImageButton ib_right_pwd;

    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this, LayoutInflater.from(this).inflate(R.layout.activity_device_wifi, containerLayout));

        deviceId = getIntent().getStringExtra("deviceID");
        String wifi = getIntent().getStringExtra("wifi");

        if (TextUtils.isEmpty(deviceId)) {
            finish();
        }

        initViews(wifi);
    }

    private void initViews(String wifi) {
        functionView.setText(R.string.ctrl_submit);
        functionView.setVisibility(View.VISIBLE);

        titleView.setText(R.string.ctrl_device_wifi);

        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toggle hides whenever the password is empty and shows once it has text; the
                // focus listener below can also change it either way.
                ib_right_pwd.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ib_right_pwd.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        // Stored value has the form "name,password"
        if (!TextUtils.isEmpty(wifi)) {
            // Prefills only when there are exactly two parts ("name," keeps its empty password).
            // A comma inside the name or password gives more parts, so the fields stay empty.
            String[] ws = wifi.split(",", -1);
            if (ws.length == 2) {
                // The empty check only turns an empty part into ""; any other part is used
                // unchanged.
                et_phone.setText(TextUtils.isEmpty(ws[0]) ? "" : ws[0]);
                et_pwd.setText(TextUtils.isEmpty(ws[1]) ? "" : ws[1]);
            }
        }
    }


    @OnClick(R.id.ib_remove_sim)
    void removeName() {
        et_phone.setText("");
    }

    @OnClick(R.id.ib_right_pwd)
    void pwdShow() {
        // Toggles between masked and plain display and switches the icon to match; the current
        // transformation is the only state, so no separate flag is kept.
        if (et_pwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
            et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ib_right_pwd.setImageResource(R.drawable.ic_show_pwd2);
        } else {
            et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ib_right_pwd.setImageResource(R.drawable.ic_show_pwd);
        }
        // Puts the cursor back at the end of the text after the display change.
        et_pwd.setSelection(et_pwd.getText().length());
    }

    @OnClick(R.id.tv_scan)
    void scanWifi() {
        openWifiChooser();
    }


    @Override
    public void onFunctionClick() {
        String name = et_phone.getText().toString();
        String pwd = et_pwd.getText().toString();
        // Only the name is required; an empty password is sent as "name,".
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this, R.string.tip_phone_loc_not_emty);
        } else {
            StringBuilder result = new StringBuilder();
            // Joins with a comma, the form initViews parses; for example "Home" and "abc" become
            // "Home,abc".
            result.append(name).append(",").append(pwd);
            submitWifi(result.toString());
        }
    }

    private void openWifiChooser() {
        Intent intent = new Intent(this, WifiChooseActivity.class);
        // Request code 0 is the one onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // An empty name from the chooser leaves the field as it was.
            String name = data.getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                et_phone.setText(name);
            }
        }
    }

    private void submitWifi(final String value) {
        showProgressBar(true);
        DeviceController.getInstance(this).setWifi(deviceId, value, new LoopRequestCallbackBridge<JSONObject>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction) {
                showProgressBar(false);
                // Only code 0 shows a success message, and the screen stays open in both cases.
                if (ret == 0) {
                    ToastUtils.show(WifiActivity.this, getString(R.string.tip_setting_success));
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                showProgressBar(false);
                ToastUtils.show(WifiActivity.this, err);
            }
        });
    }
}
