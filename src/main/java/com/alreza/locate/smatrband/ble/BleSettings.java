package com.alreza.locate.smatrband.ble;

import android.content.Context;

/**
 * The band settings as the BLE side names them: the same saved values as
 * smatrband.settings.BleSettings, kept in one place.
 */
public class BleSettings extends com.alreza.locate.smatrband.settings.BleSettings {
    private static volatile BleSettings instance;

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

    private BleSettings(Context context) {
        super(context);
    }
}
