package com.alreza.locate.smatrband.ui.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alreza.locate.R;
import com.alreza.locate.smatrband.service.ConnectService;
import com.alreza.locate.smatrband.settings.BleSettings;
import com.alreza.locate.ui.base.BaseMeActivity;
import com.alreza.locate.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import sun.blepal.core.BleManager;

/**
 * The smart-band screen: shows the band kept connected and lists the phone's paired Bluetooth
 * devices. Tapping one makes it the band (its MAC is saved as the address and the bound id) and
 * starts ConnectService; the title button unbinds the band and stops the service.
 */
public class BandMainActivity extends BaseMeActivity {

    private TextView tv_band_current;
    private ListView lv_band_devices;

    private BleSettings bleSettings;
    /** MACs of the rows of lv_band_devices. */
    private List<String> macs = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_band_main, containerLayout);
        tv_band_current = view.findViewById(R.id.tv_band_current);
        lv_band_devices = view.findViewById(R.id.lv_band_devices);
        titleView.setText(R.string.ctrl_type_band);
        bleSettings = BleSettings.getInstance(this);

        lv_band_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bindBand(macs.get(position));
            }
        });
        showBand();
        loadPairedDevices();
    }

    private void showBand() {
        String address = bleSettings.getAddress();
        if (TextUtils.isEmpty(address)) {
            tv_band_current.setText(R.string.tip_band_none);
            functionView.setVisibility(View.GONE);
        } else {
            tv_band_current.setText(getString(R.string.tip_band_current, address));
            functionView.setText(R.string.ctrl_band_unbind);
            functionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists the bonded devices as "name (MAC)". Without BLE, or without the Bluetooth permission,
     * the list stays empty and a tip shows.
     */
    private void loadPairedDevices() {
        macs.clear();
        List<String> rows = new ArrayList<String>();
        BleManager.getInstance().init(this);
        if (!BleManager.getInstance().isAvailable()) {
            ToastUtils.show(this, R.string.tip_band_ble_off);
        } else {
            try {
                BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
                if (adapter != null) {
                    for (BluetoothDevice device : adapter.getBondedDevices()) {
                        macs.add(device.getAddress());
                        String name = device.getName();
                        rows.add(TextUtils.isEmpty(name) ? device.getAddress() : name + " (" + device.getAddress() + ")");
                    }
                }
            } catch (SecurityException e) {
                ToastUtils.show(this, R.string.tip_band_ble_off);
            }
        }
        lv_band_devices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void bindBand(String mac) {
        bleSettings.setAddress(mac);
        bleSettings.setBoundDeviceId(mac);
        // ConnectService drops a band with another address before connecting this one.
        startService(new Intent(this, ConnectService.class));
        showBand();
        ToastUtils.show(this, R.string.tip_bind_completed);
    }

    /**
     * Unbinds the band.
     */
    @Override
    public void onFunctionClick() {
        bleSettings.setAddress("");
        bleSettings.setBoundDeviceId("");
        stopService(new Intent(this, ConnectService.class));
        showBand();
    }
}
