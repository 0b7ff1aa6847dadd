/*
 * Shows a device's header and settings and sends each settings row to its own screen. onCreate
 * shows the header at once from the MemberModel it was opened with; loadDevice then replaces
 * device with the server's model, and showDevice redraws. Alarms and silent periods are held
 * twice: as comma-joined strings on device (Clock, ST2) and as the clocks and silences lists that
 * splitList fills. The editors return lists, which onActivityResult joins back into device and
 * splits again before redrawing; Wi-Fi changes are not returned and are picked up by loading the
 * device again.
 */
package com.alreza.locate.ui.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.model.device.DeviceModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.me.menu.QRGroupActivity;
import com.alreza.locate.ui.me.vipfunction.LiveActivity;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;

/**
 * The info and settings screen of a device (watch) in a group: its name, id and number, and the
 * entries to its settings screens (Wi-Fi, heart rate, blood pressure, sleep, alarms, silent
 * periods), its QR code and live video. The settings come from the server (getDeviceInfo); the
 * alarm and silent-period lists are kept in step with what their editors return.
 */
public class DeviceInfoActivity2 extends BaseMeActivity {
    /** AddAlarmActivity.start asks for request code 0. */
    private static final int RQ_ALARM = 0;
    /**
     * These request codes tell apart the three editors whose results onActivityResult handles.
     */
    private static final int RQ_FREQ = 1;
    private static final int RQ_WIFI = 2;

    /**
     * Opens the screen for a device member (DType 1) of group gid. A Context that is not an
     * Activity starts it in a new task.
     */
    public static void start(Context context, MemberModel device, String gid) {
        // The member is stored as an extra and read back with getSerializableExtra in onCreate.
        Intent intent = new Intent(context, DeviceInfoActivity2.class)
                .putExtra("device", device)
                .putExtra("gid", gid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private ImageView iv_device_avatar;
    private TextView tv_device_name;
    private TextView tv_device_id;
    private TextView tv_device_sim;
    private LinearLayout ll_alarms;
    private LinearLayout ll_silences;

    private MemberModel member;
    private String gid;
    private String deviceId;
    /** The device's settings; only the id is known until the server answers. */
    private DeviceModel device = new DeviceModel();
    /**
     * Alarm entries of the form HH:mm-A-R[-mask], split from device's Clock; AddAlarmActivity is
     * handed this list.
     */
    private ArrayList<CharSequence> clocks = new ArrayList<CharSequence>();
    /**
     * Silent-period entries split from device's ST2; showSilences reads their fields 0, 1 and 3.
     */
    private ArrayList<CharSequence> silences = new ArrayList<CharSequence>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        member = (MemberModel) getIntent().getSerializableExtra("device");
        gid = getIntent().getStringExtra("gid");
        // Without a member or its UID there is no device to show, so the screen closes before any
        // layout.
        if (member == null || TextUtils.isEmpty(member.getUID())) {
            finish();
            return;
        }
        deviceId = member.getUID();
        // The empty model gets the id, so showDevice and the rows can read it before loadDevice
        // answers, with every other setting still empty.
        device.setDeviceID(deviceId);

        View view = LayoutInflater.from(this).inflate(R.layout.activity_device_info2, containerLayout);
        iv_device_avatar = view.findViewById(R.id.iv_device_avatar);
        tv_device_name = view.findViewById(R.id.tv_device_name);
        tv_device_id = view.findViewById(R.id.tv_device_id);
        tv_device_sim = view.findViewById(R.id.tv_device_sim);
        ll_alarms = view.findViewById(R.id.ll_alarms);
        ll_silences = view.findViewById(R.id.ll_silences);
        titleView.setText(R.string.ctrl_device_info);

        // All seven rows share rowClickListener, which tells them apart by view id.
        setRowClick(view, R.id.tv_device_wifi);
        setRowClick(view, R.id.tv_device_heart);
        setRowClick(view, R.id.tv_device_blood);
        setRowClick(view, R.id.tv_device_sleep);
        setRowClick(view, R.id.tv_device_qr);
        setRowClick(view, R.id.tv_device_live);
        setRowClick(view, R.id.tv_alarm_add);

        mImageController.displayImage(member.getImgID(), iv_device_avatar);
        // showDevice runs before the fetch, so the header shows the member's values at once and
        // both lists show the no-data row.
        showDevice();
        loadDevice();
    }

    private void setRowClick(View root, int id) {
        root.findViewById(id).setOnClickListener(rowClickListener);
    }

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_device_wifi:
                    // The current Wi-Fi value goes along; on return, RQ_WIFI reloads the device
                    // whatever the result.
                    startActivityForResult(new Intent(DeviceInfoActivity2.this, WifiActivity.class)
                            .putExtra("deviceID", deviceId)
                            .putExtra("wifi", device.getWifi()), RQ_WIFI);
                    break;
                case R.id.tv_device_heart:
                    // One screen serves both rows, told apart by 1 for heart rate and 2 for blood
                    // pressure.
                    HeartOrBloodActivity.start(DeviceInfoActivity2.this, deviceId, 1);
                    break;
                case R.id.tv_device_blood:
                    HeartOrBloodActivity.start(DeviceInfoActivity2.this, deviceId, 2);
                    break;
                case R.id.tv_device_sleep:
                    SleepActivity.start(DeviceInfoActivity2.this, deviceId, device.getSleepT());
                    break;
                case R.id.tv_device_qr:
                    startActivity(new Intent(DeviceInfoActivity2.this, QRGroupActivity.class)
                            .putExtra("state", 10)
                            .putExtra("member", member));
                    break;
                case R.id.tv_device_live:
                    startActivity(new Intent(DeviceInfoActivity2.this, LiveActivity.class)
                            .putExtra("userId", deviceId));
                    break;
                case R.id.tv_alarm_add:
                    // Position -1 is not an index of clocks, unlike the row taps, which pass their
                    // own index.
                    AddAlarmActivity.start(DeviceInfoActivity2.this, clocks, -1, deviceId);
                    break;
            }
        }
    };

    /**
     * Each call shows the progress bar and adds the request to simpleFutureList; both replies hide
     * the bar before checking whether the screen is finishing.
     */
    private void loadDevice() {
        showProgressBar(true);
        simpleFutureList.add(DeviceController.getInstance(this).getDeviceInfo(deviceId, new LoopRequestCallbackBridge<DeviceModel>() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, DeviceModel data, String apiController, String apiAction) {
                showProgressBar(false);
                if (isFinishing()) return;
                // Only ret 0 with a model counts as success; any other reply keeps the current
                // settings and shows an error.
                if (ret == 0 && data != null) {
                    device = data;
                    // The id is set again on the new model, so it matches the id this screen was
                    // opened with.
                    device.setDeviceID(deviceId);
                    showDevice();
                } else {
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_request_error);
                }
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                showProgressBar(false);
                if (isFinishing()) return;
                ToastUtils.show(DeviceInfoActivity2.this, err);
            }
        }));
    }

    /**
     * Fills the header from the device (falling back to the member) and rebuilds both lists.
     */
    private void showDevice() {
        // Each header value prefers the server's device and falls back in turn: the device's name,
        // else the member's name, else deviceId.
        String name = !TextUtils.isEmpty(device.getName()) ? device.getName() : member.getName();
        tv_device_name.setText(TextUtils.isEmpty(name) ? deviceId : name);
        // The id line takes the member's IMEI, else its WID, else deviceId.
        String id = !TextUtils.isEmpty(member.getIMEI()) ? member.getIMEI() : member.getWID();
        tv_device_id.setText(getString(R.string.tip_device_id, TextUtils.isEmpty(id) ? deviceId : id));
        String sim = !TextUtils.isEmpty(device.getSIM()) ? device.getSIM() : member.getSIM();
        // When both models have an empty SIM, the line gets an empty value rather than a fallback.
        tv_device_sim.setText(getString(R.string.tip_device_sim, TextUtils.isEmpty(sim) ? "" : sim));
        splitList(device.getClock(), clocks);
        splitList(device.getST2(), silences);
        showAlarms();
        showSilences();
    }

    /** "a,b" into [a, b]; empty or null gives an empty list. */
    private static void splitList(String value, ArrayList<CharSequence> list) {
        list.clear();
        if (!TextUtils.isEmpty(value)) {
            // Empty pieces are skipped: "07:00-1-1,,08:00-1-2" gives two entries.
            for (String item : value.split(",")) {
                if (!TextUtils.isEmpty(item)) {
                    list.add(item);
                }
            }
        }
    }

    /** The inverse of splitList. */
    private static String joinList(ArrayList<CharSequence> list) {
        return TextUtils.join(",", list);
    }

    /**
     * One row per alarm, "HH:mm" and its repeat choice; a tap opens it in AddAlarmActivity.
     */
    private void showAlarms() {
        // The rows are rebuilt from scratch on each call, so row indexes always match clocks.
        ll_alarms.removeAllViews();
        if (clocks.isEmpty()) {
            // The placeholder row has no tap action.
            ll_alarms.addView(makeRow(getString(R.string.tip_not_data), null));
            return;
        }
        for (int i = 0; i < clocks.size(); i++) {
            final int position = i;
            // For "07:30-1-3-0111110", fields[0] is "07:30" and repeatOption gives 2, so the row
            // reads "07:30" followed by the label of ctrlOptions[2].
            String[] fields = clocks.get(i).toString().split("-");
            String text = fields[0];
            int option = repeatOption(fields);
            // A result of -1, or one past the end of ctrlOptions, shows the time alone.
            if (option >= 0 && option < AppRecord.ctrlOptions.length) {
                text += "  " + getString(AppRecord.ctrlOptions[option]);
            }
            ll_alarms.addView(makeRow(text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddAlarmActivity.start(DeviceInfoActivity2.this, clocks, position, deviceId);
                }
            }));
        }
    }

    /**
     * The AddAlarmActivity row of an entry "HH:mm-A-R[-mask]": R 1 is row 0, R 2 row 1, R 3 with
     * mask 0111110 row 2 and with mask 1000001 row 3; anything else -1.
     */
    private static int repeatOption(String[] fields) {
        if (fields.length < 3) return -1;
        if ("1".equals(fields[2])) return 0;
        if ("2".equals(fields[2])) return 1;
        if ("3".equals(fields[2]) && fields.length > 3) {
            if ("0111110".equals(fields[3])) return 2;
            if ("1000001".equals(fields[3])) return 3;
        }
        return -1;
    }

    /**
     * One row per silent period, "HH:mm-HH:mm" and its days; a tap opens AddFreqActivity to edit
     * the days.
     */
    private void showSilences() {
        ll_silences.removeAllViews();
        if (silences.isEmpty()) {
            ll_silences.addView(makeRow(getString(R.string.tip_not_data), null));
            return;
        }
        int[] days = {R.string.ctrl_week_sun_, R.string.ctrl_week_mon_, R.string.ctrl_week_tue_,
                R.string.ctrl_week_wed_, R.string.ctrl_week_thu_, R.string.ctrl_week_fri_, R.string.ctrl_week_sat_};
        for (int i = 0; i < silences.size(); i++) {
            final int position = i;
            String[] fields = silences.get(i).toString().split("-");
            StringBuilder text = new StringBuilder();
            // split always yields at least one field, so fields[0] exists even when there is no
            // dash; an entry "22:00" shows just that.
            text.append(fields[0]);
            if (fields.length > 1) {
                text.append("-").append(fields[1]);
            }
            // The mask is Sunday first, one digit per day.
            if (fields.length > 3) {
                // Reads at most seven digits and stops early at a shorter mask:
                // "22:00-07:00-1-1000001" shows the period with the Sunday and Saturday labels.
                for (int d = 0; d < days.length && d < fields[3].length(); d++) {
                    if (fields[3].charAt(d) == '1') {
                        text.append(" ").append(getString(days[d]));
                    }
                }
            }
            ll_silences.addView(makeRow(text.toString(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor gets a copy of silences along with the tapped position; changes
                    // come back only through RQ_FREQ.
                    startActivityForResult(new Intent(DeviceInfoActivity2.this, AddFreqActivity.class)
                            .putCharSequenceArrayListExtra("ST2", new ArrayList<CharSequence>(silences))
                            .putExtra("id", deviceId)
                            .putExtra("position", position), RQ_FREQ);
                }
            }));
        }
    }

    private TextView makeRow(String text, View.OnClickListener listener) {
        // Inflated with no parent, so the layout's root must be a TextView, and it takes the
        // default layout params of the LinearLayout it is added to.
        TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.item_device_setting, null);
        row.setText(text);
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        return row;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RQ_ALARM) {
            // AddAlarmActivity answers with result code 0 and the list under "clock", saved or
            // not; with no data it was closed some other way and nothing changed.
            if (data != null && data.getCharSequenceArrayListExtra("clock") != null) {
                // The returned list is joined into device and split again, which also drops empty
                // entries before the rows are redrawn.
                device.setClock(joinList(data.getCharSequenceArrayListExtra("clock")));
                splitList(device.getClock(), clocks);
                showAlarms();
            }
        } else if (requestCode == RQ_FREQ) {
            // Unlike alarms, a silence edit counts only with RESULT_OK and a non-null ST2 list.
            if (resultCode == RESULT_OK && data != null && data.getCharSequenceArrayListExtra("ST2") != null) {
                device.setST2(joinList(data.getCharSequenceArrayListExtra("ST2")));
                splitList(device.getST2(), silences);
                showSilences();
            }
        } else if (requestCode == RQ_WIFI) {
            // WifiActivity sends the new value to the server and returns nothing.
            loadDevice();
        }
    }

    /**
     * The title's function button does nothing here.
     */
    @Override
    public void onFunctionClick() {

    }
}
