/*
 * Each start command reads the saved band address and keeps at most one GATT connection to it in
 * mGatt. With no address, or with BLE unavailable, it drops any connection and stops the service.
 * A changed address closes the old connection first, and the same address keeps the existing one.
 * disconnect is the one place the connection is released, both here and in onDestroy.
 */
package com.alreza.locate.smatrband.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alreza.locate.smatrband.settings.BleSettings;
import com.alreza.locate.utils.Logger;

import sun.blepal.core.BleManager;

/**
 * Keeps the saved smart band connected over Bluetooth LE. It stops itself when no band address is
 * saved or BLE cannot be used; the system reconnects on its own while the band is out of range
 * (auto-connect).
 */
public class ConnectService extends Service {
    private static final String TAG = "ConnectService";

    /**
     * Null while no connection is held. connect sets it and disconnect clears it, so whether it is
     * null decides if onStartCommand opens a new connection.
     */
    private BluetoothGatt mGatt;
    private String mAddress;
    private boolean mConnected;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Holds only the latest state report; any state other than STATE_CONNECTED, connecting
            // included, counts as disconnected.
            mConnected = newState == BluetoothProfile.STATE_CONNECTED;
            Logger.i(TAG, "band " + mAddress + (mConnected ? " connected" : " disconnected") + ", status " + status);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String address = BleSettings.getInstance(this).getAddress();
        BleManager.getInstance().init(this);
        // The old connection is released before stopSelf so the band is not left connected, and
        // START_NOT_STICKY keeps the system from restarting a service with nothing to do.
        if (TextUtils.isEmpty(address) || !BleManager.getInstance().isAvailable()) {
            disconnect();
            stopSelf();
            return START_NOT_STICKY;
        }
        // A changed address drops the old band first.
        if (mGatt != null && !address.equals(mAddress)) {
            disconnect();
        }
        // mGatt is null here on the first start or after the address change above; a repeated
        // start with the same address keeps the existing connection.
        if (mGatt == null) {
            connect(address);
        }
        return START_STICKY;
    }

    private void connect(String address) {
        try {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            // A malformed address would make getRemoteDevice throw, so it is checked first; mGatt
            // then stays null and the next start tries again.
            if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
                Logger.e(TAG, "cannot connect band " + address);
                return;
            }
            BluetoothDevice device = adapter.getRemoteDevice(address);
            mAddress = address;
            // The true argument is autoConnect, so the connection is made whenever the band comes
            // into range instead of failing after a timeout.
            mGatt = device.connectGatt(this, true, gattCallback);
        } catch (SecurityException e) {
            Logger.e(TAG, "no bluetooth permission", e);
        }
    }

    private void disconnect() {
        if (mGatt != null) {
            try {
                mGatt.disconnect();
                mGatt.close();
            } catch (SecurityException e) {
                Logger.e(TAG, "no bluetooth permission", e);
            }
            // Cleared even when disconnect or close threw, so the next start opens a fresh
            // connection.
            mGatt = null;
        }
        mConnected = false;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }
}
