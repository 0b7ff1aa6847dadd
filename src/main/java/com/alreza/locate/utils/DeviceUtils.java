package com.alreza.locate.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alreza.locate.App;

import java.util.Locale;

/**
 * Facts about the phone the app runs on: screen, network, battery, versions, region and ROM.
 */
public class DeviceUtils {
    /** Makers whose ROMs stop background apps unless the user white-lists them. */
    private static final String[] WHITE_LIST_ROMS = {"xiaomi", "redmi", "huawei", "honor", "oppo", "vivo",
            "realme", "oneplus", "meizu", "samsung", "lenovo", "zte", "nubia", "letv", "smartisan", "coolpad", "360"};

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /** 0 while the phone is set to Chinese, 1 for any other language. */
    public static int getLocaleType() {
        return isChinese() ? 0 : 1;
    }

    /**
     * 0 when the phone is in mainland China, 1 elsewhere. The SIM country decides; without a SIM
     * the country of the phone's locale does.
     */
    public static int getAreaType() {
        String country = null;
        App app = App.getInstance();
        if (app != null) {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return "cn".equalsIgnoreCase(country) ? 0 : 1;
    }

    /** 0 for the home (China, Chinese) mode, 1 for the international mode. */
    public static int getAppMode() {
        return getAreaType() == 0 && getLocaleType() == 0 ? 0 : 1;
    }

    /**
     * 0 for a ROM that stops background apps unless they are white-listed (the white-list guide
     * applies to it), 1 for any other ROM.
     */
    public static int getRomType() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        for (String rom : WHITE_LIST_ROMS) {
            if (maker.contains(rom)) {
                return 0;
            }
        }
        return 1;
    }

    /** Battery charge in percent, -1 when unknown. */
    public static int getBatteryLevel(Context context) {
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        return level * 100 / scale;
    }

    /** 1 while Wi-Fi is switched on, 0 while it is off. */
    public static int getWifiStatus(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled() ? 1 : 0;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the camera can be opened now: it exists and no other app or permission blocks it. */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /** Whether Google Play services, which the Google map and street view need, is installed. */
    public static boolean isGoogleServiceAvailable() {
        App app = App.getInstance();
        if (app == null) {
            return false;
        }
        try {
            return app.getPackageManager().getApplicationInfo("com.google.android.gms", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens this app's page in the phone's app market, if one is installed. */
    public static void openMarket(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException ignore) {
        }
    }
}
