/*
 * Holds a SettingApi handle behind a lazily created singleton.
 */
package com.alreza.locate.controller.risk;

import android.content.Context;

import com.alreza.locate.controller.BaseController;
import com.alreza.locate.network.api.SettingApi;

public class RiskAreaController extends BaseController {

    private SettingApi api;
    private static RiskAreaController instance = null;

    /**
     * Returns the shared instance, creating it on the first call from the given context rather
     * than its application context; the constructor is public, so other instances can also be
     * built.
     */
    public static RiskAreaController getInstance(Context c) {
        if (instance != null) return instance;
        else {
            synchronized (RiskAreaController.class) {
                if (instance == null) {
                    instance = new RiskAreaController(c);
                }
                return instance;
            }
        }
    }

    public RiskAreaController(Context context) {
        super(context);
        api = SettingApi.getInstance(context);
    }
}
