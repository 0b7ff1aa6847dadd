package com.alreza.locate.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system settings pages the white-list guide page links to ("tosetting:N"). When the
 * phone has no such page, the main settings page opens instead.
 */
public class WhiteListHelper {
    private final Activity mActivity;

    public WhiteListHelper(Activity activity) {
        mActivity = activity;
    }

    /** The app's own details page: permissions, auto-start and notifications. */
    public void openSettingForAction2() {
        open(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mActivity.getPackageName())));
    }

    /** Battery optimisation, which stops the app in the background unless it is exempted. */
    public void openSettingForAction4() {
        open(Build.VERSION.SDK_INT >= 23 ? new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                : new Intent(Settings.ACTION_SETTINGS));
    }

    /** Location services, which must be on for the app to locate. */
    public void openSettingForAction6() {
        open(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private void open(Intent intent) {
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
