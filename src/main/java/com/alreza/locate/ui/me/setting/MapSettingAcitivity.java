/*
 * Lets the user toggle two map overlays and swap the map provider between AMap and Google.
 * initViews restores the switches from AppRecord and labels the current provider, storing its type
 * in the label's tag. A switch change writes AppRecord and passes the view id and new state to
 * mSystemController. The change-map row opens a confirmation dialog whose confirm calls
 * switchMapProvider, which keeps the label text, tag, MapProvider and controller in step.
 */
package com.alreza.locate.ui.me.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.ui.widget.DialogBuilder;
import com.alreza.locate.ui.widget.SlideSwitchView;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.utils.ToastUtils;

import sun.mappal.MapProvider;

public class MapSettingAcitivity extends BaseMeActivity {

    @Bind(R.id.sv_map_r)
    SlideSwitchView sv_map_r;
    @Bind(R.id.sv_map_w)
    SlideSwitchView sv_map_w;
    @Bind(R.id.tv_map_name)
    TextView tv_map_name;

    /**
     * Shared by both switches and told apart by view id: sv_map_r drives trafficEnabled, and any
     * other id drives satelliteEnabled. The controller receives the view id with 1 for on and 0
     * for off.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.sv_map_r) {
                AppRecord.trafficEnabled = isChecked;
            } else {
                AppRecord.satelliteEnabled = isChecked;
            }
            mSystemController.notifyStatus(buttonView.getId(), isChecked ? 1 : 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_setting_map, containerLayout);
        // Binding has to follow the inflate, or the ids in the binder cannot be found under
        // containerLayout.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        titleView.setText(R.string.ctrl_map_setting);
        sv_map_r.setChecked(AppRecord.trafficEnabled);
        sv_map_w.setChecked(AppRecord.satelliteEnabled);
        // Map type 1 is AMap, 2 is Google
        tv_map_name.setText(MapProvider.getMapType() == 1 ? R.string.tip_change_map_name_amap : R.string.tip_change_map_name_google);
        // The tag holds the type that the rest of the screen reads back; any type other than 1 is
        // stored as 2, matching the Google label chosen above.
        tv_map_name.setTag(MapProvider.getMapType() == 1 ? 1 : 2);
        // Listeners are attached after the stored states are applied, so restoring them does not
        // go through checkedListener.
        sv_map_r.setOnCheckedChangeListener(checkedListener);
        sv_map_w.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public void onFunctionClick() {

    }

    @OnClick(R.id.rl_change_map)
    void onClickChangeMap() {
        showChangeMapDialog();
    }

    private void showChangeMapDialog() {
        DialogBuilder changeMapDialog = new DialogBuilder(this);
        // The message names the provider being switched to: tag 1 (AMap) gives the Google name,
        // and tag 2 gives the AMap name.
        changeMapDialog.setTitle(getString(R.string.tips)).setMessage(getString(R.string.tip_change_map_tip, getString((Integer) tv_map_name.getTag() == 1 ? R.string.tip_change_map_name_google : R.string.tip_change_map_name_amap)))
                .setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public void onConfirm(DialogBuilder dialog) {
                        dialog.dismiss();
                        switchMapProvider();
                    }

                    @Override
                    public void onCancel(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
        changeMapDialog.create().show();
    }

    private void switchMapProvider() {
        // Switching to Google needs isGoogleServiceAvailable. Otherwise a toast is shown and nothing
        // changes. Switching to AMap has no check.
        if ((Integer) tv_map_name.getTag() == 1) {
            if (DeviceUtils.isGoogleServiceAvailable()) {
                tv_map_name.setText(R.string.tip_change_map_name_google);
                // Label, tag and MapProvider change together, so the next dialog names the right
                // target.
                tv_map_name.setTag(2);
                MapProvider.setMapType(2);
                mSystemController.notifyMapType(2);
            } else {
                ToastUtils.show(this, R.string.tip_route_navi_google_not_sup);
            }
        } else {
            tv_map_name.setText(R.string.tip_change_map_name_amap);
            tv_map_name.setTag(1);
            MapProvider.setMapType(1);
            mSystemController.notifyMapType(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Fields are cleared before the base teardown runs.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_ME_SET_MAP_SET");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_MAP_SET");

    }
}
