package com.alreza.locate.smatrband.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved smart-band settings: the Bluetooth address of the band to keep connected and the id of the
 * band bound to this account. Both are empty while no band is set up.
 */
public class BleSettings {
    private static final String PREFS_NAME = "ble_settings";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_BOUND_DEVICE_ID = "bound_device_id";

    private static volatile BleSettings instance;
    private final SharedPreferences mPrefs;

    public static BleSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (BleSettings.class) {
                if (instance == null) {
                    instance = new BleSettings(context);
                }
            }
        }
        return instance;
    }

    protected BleSettings(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getAddress() {
        return mPrefs.getString(KEY_ADDRESS, "");
    }

    public void setAddress(String address) {
        mPrefs.edit().putString(KEY_ADDRESS, address).apply();
    }

    public String getBoundDeviceId() {
        return mPrefs.getString(KEY_BOUND_DEVICE_ID, "");
    }

    public void setBoundDeviceId(String deviceId) {
        mPrefs.edit().putString(KEY_BOUND_DEVICE_ID, deviceId).apply();
    }
}
