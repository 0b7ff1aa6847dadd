package com.alreza.locate.ui.watch.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.alreza.locate.R;
import com.alreza.locate.db.dao.V3BleLostDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sun.blepal.core.BleManager;

/**
 * Keeps the Bluetooth anti-loss tags that V3BleLostDAO lists as connected linked over BLE
 * (auto-connect, so the system reconnects a tag when it comes back in range). When a tag that was
 * connected drops out, a notification warns that it may be lost. The service stops itself when no
 * tag is listed or BLE cannot be used. Each start re-reads the list: new tags are connected,
 * removed ones dropped.
 */
public class DeviceBleService extends Service {
    private static final String TAG = "DeviceBleService";
    private static final String CHANNEL_ID = "ble_lost";

    /** GATT link per tag MAC. The GATT callback reads it from a binder thread. */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<String, BluetoothGatt>();
    /** MACs of the tags linked right now. */
    private final Set<String> connected = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected.add(mac);
                Log.i(TAG, "tag " + mac + " connected");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only a tag that was linked can be lost; a first attempt that fails is not.
                if (connected.remove(mac) && gatts.containsKey(mac)) {
                    Log.i(TAG, "tag " + mac + " disconnected, status " + status);
                    notifyLost(mac);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<String> macs = V3BleLostDAO.getInstance().getConnectMacList();
        BleManager.getInstance().init(this);
        if (macs == null || macs.isEmpty() || !BleManager.getInstance().isAvailable()) {
            disconnectAll();
            stopSelf();
            return START_NOT_STICKY;
        }
        for (String mac : new ArrayList<String>(gatts.keySet())) {
            if (!macs.contains(mac)) {
                disconnect(mac);
            }
        }
        for (String mac : macs) {
            if (!gatts.containsKey(mac)) {
                connect(mac);
            }
        }
        return START_STICKY;
    }

    private void connect(String mac) {
        try {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                Log.e(TAG, "cannot connect tag " + mac);
                return;
            }
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            BluetoothGatt gatt = device.connectGatt(this, true, gattCallback);
            if (gatt != null) {
                gatts.put(mac, gatt);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no bluetooth permission", e);
        }
    }

    private void disconnect(String mac) {
        BluetoothGatt gatt = gatts.remove(mac);
        connected.remove(mac);
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                Log.e(TAG, "no bluetooth permission", e);
            }
        }
    }

    private void disconnectAll() {
        for (String mac : new ArrayList<String>(gatts.keySet())) {
            disconnect(mac);
        }
    }

    /**
     * One notification per tag (the MAC's hash is its id), so a tag lost twice updates its own.
     */
    @SuppressWarnings("deprecation")
    private void notifyLost(String mac) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.ctrl_ble_lost_channel), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.tip_ble_lost_title))
                .setContentText(getString(R.string.tip_ble_lost_msg, mac))
                .setAutoCancel(true);
        nm.notify(mac.hashCode(), builder.build());
    }

    @Override
    public void onDestroy() {
        disconnectAll();
        super.onDestroy();
    }
}
