package com.alreza.locate.utils;

import com.alreza.locate.App;

/**
 * App-wide state read from the stored user settings.
 */
public class AppStateUtils {

    /** Whether the user holds the ad-free service, as the server last reported it. */
    public static boolean isAdFree() {
        return SettingsHelper.getInstance(App.getInstance()).getAdFreeStatus() == 1;
    }
}
