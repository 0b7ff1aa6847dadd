/*
 * Lets the user pick a sleep start and end time for a device, or clear them, and sends the result
 * to the server. The window arrives as an extra such as "22:30-06:45" and is split on the dash
 * into the two text fields. Tapping either field opens a time-only picker seeded with that field's
 * text. The function button sends "start-end" joined by a dash and the clear button sends an empty
 * string; both go through saveTime, which closes the screen when the server answers with code 0.
 */
package com.alreza.locate.ui.watch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.R;
import com.alreza.locate.controller.device.DeviceController;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.widget.datePicker.CustomDatePicker;
import com.alreza.locate.utils.ToastUtils;

import org.json.JSONObject;

public class SleepTimeSettingActivity extends BaseMeActivity {

    @Bind(R.id.tv_start_time)
    TextView tv_start_time;
    @Bind(R.id.tv_end_time)
    TextView tv_end_time;

    private String deviceId;
    private String sleepTime;

    public static void start(Activity activity, String deviceID, String SleepT) {
        activity.startActivity(new Intent(activity, SleepTimeSettingActivity.class)
                .putExtra("deviceID", deviceID).putExtra("SleepT", SleepT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this, LayoutInflater.from(this).inflate(R.layout.activity_device_sleep_time_setting, containerLayout));

        deviceId = getIntent().getStringExtra("deviceID");
        sleepTime = getIntent().getStringExtra("SleepT");
        // An empty device id closes the screen before the fields are filled.
        if (TextUtils.isEmpty(deviceId)) {
            finish();
        } else {
            showTimes();
        }
    }

    private void showTimes() {
        titleView.setText(R.string.ctrl_setting_sleep_time);

        functionView.setText(R.string.ctrl_complete);
        functionView.setVisibility(View.VISIBLE);
        // Without a stored window both fields show midnight, so splitting that default always
        // gives two parts.
        if(TextUtils.isEmpty(sleepTime)){
            sleepTime="00:00-00:00";
        }
        // The first dash separates start from end, so "22:30-06:45" gives "22:30" and "06:45".
        String[] times = sleepTime.split("-");
        tv_start_time.setText(times[0]);
        tv_end_time.setText(times[1]);
    }

    @OnClick(R.id.tv_start_time)
    void onStartTime() {
        // The picker works on full date-time strings, so a fixed date is put in front of the shown
        // time and the range is held to that one day; only the time part is ever read back.
        String now = "1951-01-01 " + tv_start_time.getText().toString().trim();
        CustomDatePicker customDatePicker = new CustomDatePicker(this, new CustomDatePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(String time) {
                // The picker returns "date time"; the part after the space, such as "06:45", goes
                // back into the field.
                tv_start_time.setText(time.split(" ")[1]);
            }
        }, "1951-01-01 00:00", "1951-01-01 23:59");
        customDatePicker.setHourLabel("");
        customDatePicker.setMinuteLabel(getString(R.string.ctrl_time_min));
        customDatePicker.setLoop(false);
        customDatePicker.setTimeVisible(true);
        // Hides the date columns so only hours and minutes can change; the hour label is blank and
        // the minute label comes from resources.
        customDatePicker.setDateHidden(true);
        customDatePicker.show(now);
    }

    @OnClick(R.id.tv_end_time)
    void onEndTime() {
        String now = "1951-01-01 " + tv_end_time.getText().toString().trim();
        CustomDatePicker customDatePicker = new CustomDatePicker(this, new CustomDatePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(String time) {
                tv_end_time.setText(time.split(" ")[1]);
            }
        }, "1951-01-01 00:00", "1951-01-01 23:59");
        customDatePicker.setHourLabel("");
        customDatePicker.setMinuteLabel(getString(R.string.ctrl_time_min));
        customDatePicker.setLoop(false);
        customDatePicker.setTimeVisible(true);
        customDatePicker.setDateHidden(true);
        customDatePicker.show(now);
    }

    @Override
    public void onFunctionClick() {
        // Sends both fields joined by a dash, the same form that showTimes splits.
        saveTime(tv_start_time.getText().toString().trim() + "-" + tv_end_time.getText().toString().trim());
    }

    @OnClick(R.id.tv_clear)
    void onClear(){
        // An empty string asks the server to clear the window.
        saveTime("");
    }

    private void saveTime(final String time) {
        showProgressBar(true);
        SimpleFuture setTimeFuture = DeviceController.getInstance(this).setSleepTime(deviceId, time,
                new LoopRequestCallbackBridge<JSONObject>() {
                    @Override
                    public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, JSONObject data, String apiController, String apiAction) {
                        showProgressBar(false);
                        // A non-zero code is a refusal: the screen stays open with the time.
                        if (ret != 0) {
                            ToastUtils.show(SleepTimeSettingActivity.this, R.string.tip_setting_failed);
                            return;
                        }
                        // After a successful clear, both fields are reset to midnight.
                        if (TextUtils.isEmpty(time)) {
                            tv_start_time.setText("00:00");
                            tv_end_time.setText("00:00");
                        }
                        // Closes on success; the previous screen reloads in its onResume.
                        finish();
                        ToastUtils.show(SleepTimeSettingActivity.this, R.string.tip_ctrl_ok);
                    }

                    @Override
                    public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                        showProgressBar(false);
                        ToastUtils.show(SleepTimeSettingActivity.this, err);
                    }
                });
        simpleFutureList.add(setTimeFuture);
    }
}
