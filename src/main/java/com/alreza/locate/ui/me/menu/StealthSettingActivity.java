/*
 * Edits a group's stealth settings: a location-sharing switch and a footprint-sharing switch, held
 * as bits 0 and 1 of the AUTH extra, plus a start and end time window. loadSettings reads the
 * extras written by start, fills the switches and times, and attaches checkedListener. That
 * listener keeps footprint sharing off whenever location sharing is off and greys out the time
 * fields. Each time field opens a CustomDatePicker limited to times of a single constant day.
 * onFunctionClick compares the switches with the original auth to send only the flags that
 * changed, checks that start is not after end, and saveSettings sends the update.
 */
package com.alreza.locate.ui.me.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.R;
import com.alreza.locate.network.callback.LoopRequestCallbackBridge;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.widget.SlideSwitchView;
import com.alreza.locate.ui.widget.datePicker.CustomDatePicker;
import com.alreza.locate.utils.ToastUtils;

import org.json.JSONObject;

public class StealthSettingActivity extends BaseMeActivity {

    private String gid;
    /**
     * Original bitmask from the intent; it is never updated, so onFunctionClick can diff the
     * switches against it.
     */
    private int auth;
    private String startTime, endTime;

    @Bind(R.id.tv_start_tip) TextView tv_start_tip;
    @Bind(R.id.tv_end_tip) TextView tv_end_tip;
    @Bind(R.id.tv_start_time) TextView tv_start_time;
    @Bind(R.id.tv_end_time) TextView tv_end_time;
    @Bind(R.id.sv_loc_share) SlideSwitchView sv_loc_share;
    @Bind(R.id.sv_footprint_share) SlideSwitchView sv_footprint_share;

    /**
     * The extra keys here must match those read in loadSettings.
     */
    public static void start(Activity context, String gid, int auth, String startTime, String endTime) {
        context.startActivity(new Intent(context, StealthSettingActivity.class)
                .putExtra("GID", gid)
                .putExtra("AUTH", auth)
                .putExtra("startTime", startTime)
                .putExtra("endTime", endTime));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound before loadSettings, which reads and writes them straight away.
        ButterKnife.bind(this, getLayoutInflater().inflate(R.layout.activity_stealth_setting, containerLayout, true));

        loadSettings();
    }

    private void loadSettings() {
        gid = getIntent().getStringExtra("GID");
        auth = getIntent().getIntExtra("AUTH", 0);
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        // Missing or empty times default to the whole day, 00:00 to 23:59.
        if (TextUtils.isEmpty(startTime))
            startTime = "00:00";
        if (TextUtils.isEmpty(endTime))
            endTime = "23:59";
        titleView.setText(R.string.ctrl_stealth_setting);
        functionView.setText(R.string.ctrl_complete);
        functionView.setVisibility(View.VISIBLE);
        // bit 0: location sharing, bit 1: footprint sharing
        sv_loc_share.setChecked((auth & 0x01) == 1);
        // Footprint shows as on only when both bits are set: auth 2 gives both switches off, and
        // auth 3 gives both on.
        sv_footprint_share.setChecked((auth & 0x01) == 1 && (auth & 0x02) == 2);
        // Listeners are attached after the initial setChecked calls, so loading the state does not
        // trigger them.
        sv_footprint_share.setOnCheckedChangeListener(checkedListener);
        sv_loc_share.setOnCheckedChangeListener(checkedListener);
        tv_start_time.setText(startTime);
        tv_end_time.setText(endTime);
        // The time window is editable only while location sharing is on.
        setTimeViewsEnabled(sv_loc_share.isChecked());
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.sv_loc_share) {
                if (!isChecked) {
                    // The listener is detached during this programmatic uncheck so the callback
                    // does not run again, then reattached with this.
                    sv_footprint_share.setOnCheckedChangeListener(null);
                    sv_footprint_share.setChecked(false);
                    sv_footprint_share.setOnCheckedChangeListener(this);
                }
                setTimeViewsEnabled(isChecked);
            } else if (buttonView.getId() == R.id.sv_footprint_share) {
                // Footprint sharing cannot be switched on while location sharing is off; the user
                // sees a toast and the switch reverts.
                if (!sv_loc_share.isChecked() && isChecked) {
                    ToastUtils.showToast(StealthSettingActivity.this, getString(R.string.tip_invisible_not_foot));
                    sv_footprint_share.setOnCheckedChangeListener(null);
                    sv_footprint_share.setChecked(false);
                    sv_footprint_share.setOnCheckedChangeListener(this);
                }
            }
        }
    };

    /**
     * Tip labels change only colour; the two time fields also lose clickability when disabled.
     */
    private void setTimeViewsEnabled(boolean isChecked) {
        int color = getResources().getColor(isChecked ? R.color.black : R.color.circle_center_halo);
        tv_end_time.setTextColor(color);
        tv_start_time.setTextColor(color);
        tv_end_tip.setTextColor(color);
        tv_start_tip.setTextColor(color);
        tv_start_time.setClickable(isChecked);
        tv_end_time.setClickable(isChecked);
    }

    @OnClick(R.id.tv_start_time) void onStartTime() {
        // The picker works on "date time" strings, so a constant date is prefixed; only the part
        // after the space is written back.
        String now = "1951-01-01 " + tv_start_time.getText().toString().trim();

        CustomDatePicker datePicker = new CustomDatePicker(this, new CustomDatePicker.OnTimeSelectListener() {
            @Override public void onTimeSelected(String time) {
                tv_start_time.setText(time.split(" ")[1]);
            }
        }, "1951-01-01 00:00", "1951-01-01 23:59");
        datePicker.setTitle("");
        datePicker.setMinuteLabel(getString(R.string.ctrl_time_min));
        datePicker.setDateHidden(true);
        datePicker.setTimeVisible(true);
        datePicker.setLoop(true);
        datePicker.show(now);
    }

    @OnClick(R.id.tv_end_time) void onEndTime() {
        String now = "1951-01-01 " + tv_end_time.getText().toString().trim();

        CustomDatePicker datePicker = new CustomDatePicker(this, new CustomDatePicker.OnTimeSelectListener() {
            @Override public void onTimeSelected(String time) {
                tv_end_time.setText(time.split(" ")[1]);
            }
        }, "1951-01-01 " + tv_start_time.getText().toString().trim(), "1951-01-01 23:59");
        datePicker.setTitle("");
        datePicker.setMinuteLabel(getString(R.string.ctrl_time_min));
        datePicker.setDateHidden(true);
        datePicker.setTimeVisible(true);
        datePicker.setLoop(true);
        datePicker.show(now);
    }

    @Override
    public void onFunctionClick() {
        int dayPos = -1;
        int newPos = -1;
        // -1 means unchanged, 1 switched on, 0 switched off; for example, auth 1 with footprint
        // now on gives dayPos 1 and newPos -1.
        if ((auth & 0x02) == 2 != sv_footprint_share.isChecked()) {
            dayPos = sv_footprint_share.isChecked() ? 1 : 0;
        }
        if ((auth & 0x01) == 1 != sv_loc_share.isChecked()) {
            newPos = sv_loc_share.isChecked() ? 1 : 0;
        }
        String sT = tv_start_time.getText().toString().trim();
        String eT = tv_end_time.getText().toString().trim();
        // Lexicographic comparison orders zero-padded HH:mm strings correctly, for example "09:30"
        // before "18:00"; equal times are accepted.
        if (sT.compareTo(eT) > 0)
            ToastUtils.showToast(this, R.string.tip_device_disturb_err);
        else
            saveSettings(newPos, dayPos, sT, eT);
    }

    /**
     * On completion the method shows success and closes without inspecting e or ret; only
     * onMainFailure keeps the screen open, showing the error text.
     */
    private void saveSettings(int newPos, int dayPos, String sT, String eT) {
        showProgressBar(true);
        mGroupController.updateStealthSetting(gid, newPos, dayPos, sT, eT, new LoopRequestCallbackBridge() {
            @Override
            public void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, Object data, String apiController, String apiAction) {
                handleResult(e, resp, ret, (JSONObject) data, apiController, apiAction);
            }

            public void handleResult(final Exception e, final AsyncHttpResponse resp, final int ret, JSONObject data, String apiController, String apiAction) {
                showProgressBar(false);
                ToastUtils.showToast(StealthSettingActivity.this, R.string.tip_setting_success);
                finish();
            }

            @Override
            public void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String apiController, String apiAction) {
                showProgressBar(false);
                ToastUtils.showToast(StealthSettingActivity.this, err);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields are unbound after super.onDestroy returns.
        ButterKnife.unbind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_HOME_STEALTH_SET");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_HOME_STEALTH_SET");
    }

}
