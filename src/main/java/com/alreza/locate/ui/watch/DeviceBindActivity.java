/*
 * Confirms a device binding by showing the bound device's name or id. A tap on the info line turns
 * the device into a group member and opens DeviceInfoActivity2 for it. start packs gid and the
 * device into the intent; onCreate reads them back and needs gid to be present.
 */
package com.alreza.locate.ui.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.model.device.DeviceModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.ui.base.BaseMeActivity;

/**
 * Shows a watch just bound into group "gid" ("data") with the way on to its settings
 * (DeviceInfoActivity2).
 */
public class DeviceBindActivity extends BaseMeActivity {

    /**
     * @param data the device just bound into gid
     */
    public static void start(Context context, String gid, DeviceModel data) {
        Intent intent = new Intent(context, DeviceBindActivity.class)
                .putExtra("gid", gid)
                .putExtra("data", data);
        // On Android, starting an activity from a Context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private String gid;
    private DeviceModel device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gid = getIntent().getStringExtra("gid");
        // Without a gid the device cannot be opened as a group member, so the screen closes at
        // once.
        if (TextUtils.isEmpty(gid)) {
            finish();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.activity_device_bind, containerLayout);
        view.findViewById(R.id.tv_bind_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeviceInfo();
            }
        });
        titleView.setText(R.string.ctrl_device_bind);

        device = getIntent().getParcelableExtra("data");
        // A device with an empty name is shown by its DeviceID.
        String name = TextUtils.isEmpty(device.getName()) ? device.getDeviceID() : device.getName();
        ((TextView) view.findViewById(R.id.tv_bind_device)).setText(getString(R.string.tip_device_bound, name));
    }

    @Override
    public void onFunctionClick() {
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
        // DType 1 marks the member as a device, as DeviceInfoActivity2.start expects.
        member.setDType(1);
        member.setGid(gid);
        DeviceInfoActivity2.start(this, member, gid);
        // Closing here means Back from the settings screen skips this confirmation.
        finish();
    }
}
