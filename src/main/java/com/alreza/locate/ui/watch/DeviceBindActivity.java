package com.alreza.locate.ui.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.model.device.DeviceModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.ToastUtils;

import java.net.URLDecoder;

/**
 * Binds a watch into group "gid" by its IMEI (and an optional name), then shows the bound device
 * with the way on to its settings (DeviceInfoActivity2). Opened with a device ("data") that is
 * already bound, it starts at that second step. A refusal shows the server's text.
 */
public class DeviceBindActivity extends BaseMeActivity {

    /**
     * @param data the device just bound into gid, or null to bind one here
     */
    public static void start(Context context, String gid, DeviceModel data) {
        Intent intent = new Intent(context, DeviceBindActivity.class)
                .putExtra("gid", gid)
                .putExtra("data", data);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private View ll_bind_form;
    private EditText et_bind_imei;
    private EditText et_bind_name;
    private View ll_bind_done;
    private TextView tv_bind_device;

    private String gid;
    private DeviceModel device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gid = getIntent().getStringExtra("gid");
        if (TextUtils.isEmpty(gid)) {
            finish();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.activity_device_bind, containerLayout);
        ll_bind_form = view.findViewById(R.id.ll_bind_form);
        et_bind_imei = (EditText) view.findViewById(R.id.et_bind_imei);
        et_bind_name = (EditText) view.findViewById(R.id.et_bind_name);
        ll_bind_done = view.findViewById(R.id.ll_bind_done);
        tv_bind_device = (TextView) view.findViewById(R.id.tv_bind_device);
        view.findViewById(R.id.tv_bind_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeviceInfo();
            }
        });
        titleView.setText(R.string.ctrl_device_bind);

        DeviceModel data = getIntent().getParcelableExtra("data");
        if (data != null && !TextUtils.isEmpty(data.getDeviceID())) {
            showBound(data);
        } else {
            functionView.setText(R.string.ctrl_submit);
            functionView.setVisibility(View.VISIBLE);
            ll_bind_done.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the IMEI typed in; the name may stay empty (the device keeps its own).
     */
    @Override
    public void onFunctionClick() {
        if (device != null) {
            return;
        }
        String imei = et_bind_imei.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            ToastUtils.show(this, R.string.tip_device_imei_empty);
            return;
        }
        String name = et_bind_name.getText().toString().trim();
        showProgressBar(true);
        simpleFutureList.add(DeviceController.getInstance(this).bindDevice(gid, imei, name, new LoopRequestCallbackBridge<DeviceModel>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, DeviceModel data, String apiController, String apiAction) {
                showProgressBar(false);
                if (isFinishing()) return;
                if (ret == 0 && data != null) {
                    ToastUtils.show(DeviceBindActivity.this, getString(R.string.tip_bind_completed));
                    showBound(data);
                } else {
                    // A refusal carries the server's reason in the "err" header.
                    try {
                        ToastUtils.show(DeviceBindActivity.this, URLDecoder.decode(resp.headers().get("err"), "UTF-8"));
                    } catch (Exception e1) {
                        ToastUtils.show(DeviceBindActivity.this, getString(R.string.tip_bind_failed));
                    }
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                showProgressBar(false);
                if (isFinishing()) return;
                ToastUtils.show(DeviceBindActivity.this, err);
            }
        }));
    }

    private void showBound(DeviceModel data) {
        device = data;
        ll_bind_form.setVisibility(View.GONE);
        functionView.setVisibility(View.GONE);
        ll_bind_done.setVisibility(View.VISIBLE);
        String name = TextUtils.isEmpty(data.getName()) ? data.getDeviceID() : data.getName();
        tv_bind_device.setText(getString(R.string.tip_device_bound, name));
    }

    /**
     * Opens the bound device's settings as a member of gid and closes this screen.
     */
    private void openDeviceInfo() {
        MemberModel member = new MemberModel();
        member.setUID(device.getDeviceID());
        member.setName(device.getName());
        member.setWID(device.getWID());
        member.setImgID(device.getImgID());
        member.setSIM(device.getSIM());
        member.setTag(device.getTag());
        member.setDType(1);
        member.setGid(gid);
        DeviceInfoActivity2.start(this, member, gid);
        finish();
    }
}
