/*
 * Holds a shared instance and four package-private action names for settings requests; no request
 * methods are defined in this class.
 */
package com.alreza.locate.network.api;

import android.content.Context;

public class SettingApi extends BaseApi {

    String areaAction = "setArea";
    String switchAction = "setSwitch";
    String detailAction = "detail";
    String filterAction = "filter";

    public SettingApi(Context ctx) {
        super(ctx);
    }

    private static SettingApi instance = null;

    /**
     * Lazily creates the shared instance; later context arguments are ignored.
     */
    public static SettingApi getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (SettingApi.class) {
                if (instance == null) {
                    instance = new SettingApi(context);
                }
            }
            return instance;
        }
    }
}
