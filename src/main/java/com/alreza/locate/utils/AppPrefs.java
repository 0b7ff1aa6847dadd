/*
 * Keeps app-wide flags in one private SharedPreferences file, reached through a lazily created
 * singleton. Each getter reads one key and falls back to a default when the key was never written:
 * 0, true, an empty day, or the five-minute ad delay. Each setter writes one key with apply(),
 * which updates the in-memory values at once and saves to disk in the background. The sign-in pair
 * compares the stored day with today's local date.
 */
package com.alreza.locate.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App-wide flags kept across launches (not tied to the logged-in user): guide shown, launch count,
 * "don't show again" tips, ad countdown, daily sign-in prompt.
 */
public class AppPrefs {

    private static final String NAME = "app_prefs";
    private static final String KEY_GUIDE_STATE = "guide_state";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_WHITE_LIST_NO_TIP = "white_list_no_tip";
    private static final String KEY_SMS_NO_TIP = "sms_no_tip";
    private static final String KEY_DEVICE_TIP_READ = "device_tip_read";
    private static final String KEY_AD_DELAY_COUNT = "ad_delay_count";
    private static final String KEY_AD_DELAY_MAX = "ad_delay_max";
    private static final String KEY_SHOW_AD = "show_ad";
    private static final String KEY_IN_BACKGROUND = "in_background";
    private static final String KEY_LOCATE_FAIL_TIP = "locate_fail_tip";
    private static final String KEY_LOCATE_FAIL_TIP_SHOWN = "locate_fail_tip_shown";
    private static final String KEY_SIGN_DAY = "sign_day";
    /**
     * Five minutes between two ad requests until the server says otherwise (STM).
     */
    private static final long DEFAULT_AD_DELAY_MAX = 300000L;

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to an object whose fields are not yet set.
     */
    private static volatile AppPrefs instance = null;
    private SharedPreferences mPrefs;

    public static AppPrefs getInstance(Context context) {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both passed the outer one from each building an instance.
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    // The application context is kept so this long-lived singleton does not hold
                    // on to an Activity; the given context is used only when getApplicationContext
                    // returns null.
                    instance = new AppPrefs(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    private AppPrefs(Context context) {
        mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 1 once the guide pages have been gone through.
     */
    public int getGuideState() {
        return mPrefs.getInt(KEY_GUIDE_STATE, 0);
    }

    public void setGuideState(int state) {
        mPrefs.edit().putInt(KEY_GUIDE_STATE, state).apply();
    }

    /**
     * true until the first start has finished its permission checks.
     */
    public boolean isFirstLaunch() {
        // A fresh install has no stored value, so it reads as a first launch until
        // setFirstLaunch(false) is called.
        return mPrefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        mPrefs.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    public int getLaunchCount() {
        return mPrefs.getInt(KEY_LAUNCH_COUNT, 0);
    }

    public void setLaunchCount(int count) {
        mPrefs.edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    /**
     * 0 while the white-list tip may still be shown, 1 after "don't show again".
     */
    public int getWhiteListTipState() {
        return mPrefs.getInt(KEY_WHITE_LIST_NO_TIP, 0);
    }

    public void setWhiteListNoTip(int noTip) {
        mPrefs.edit().putInt(KEY_WHITE_LIST_NO_TIP, noTip).apply();
    }

    public void setSmsNoTip(int noTip) {
        mPrefs.edit().putInt(KEY_SMS_NO_TIP, noTip).apply();
    }

    public int getDeviceTipRead() {
        return mPrefs.getInt(KEY_DEVICE_TIP_READ, 0);
    }

    public void setDeviceTipRead(int read) {
        mPrefs.edit().putInt(KEY_DEVICE_TIP_READ, read).apply();
    }

    /**
     * Milliseconds counted toward the next ad request.
     */
    public long getAdDelayCount() {
        return mPrefs.getLong(KEY_AD_DELAY_COUNT, 0L);
    }

    public void saveAdDelayCount(long count) {
        mPrefs.edit().putLong(KEY_AD_DELAY_COUNT, count).apply();
    }

    public long getAdDelayMax() {
        // The default applies only until saveAdDelayMax stores a value; after that the stored
        // value wins even if it is smaller.
        return mPrefs.getLong(KEY_AD_DELAY_MAX, DEFAULT_AD_DELAY_MAX);
    }

    public void saveAdDelayMax(long max) {
        mPrefs.edit().putLong(KEY_AD_DELAY_MAX, max).apply();
    }

    public void setShowAd(int showAd) {
        mPrefs.edit().putInt(KEY_SHOW_AD, showAd).apply();
    }

    public void setInBackground(boolean inBackground) {
        mPrefs.edit().putBoolean(KEY_IN_BACKGROUND, inBackground).apply();
    }

    public boolean isLocateFailTipEnabled() {
        return mPrefs.getBoolean(KEY_LOCATE_FAIL_TIP, true);
    }

    public void setLocateFailTipEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_LOCATE_FAIL_TIP, enabled).apply();
    }

    /**
     * Records when the locate-failure tip was last shown.
     */
    public void markLocateFailTipShown() {
        // Stored as epoch milliseconds from the device clock, so a clock change moves it.
        mPrefs.edit().putLong(KEY_LOCATE_FAIL_TIP_SHOWN, System.currentTimeMillis()).apply();
    }

    /**
     * true while today's sign-in prompt has not run yet.
     */
    public boolean isSignEnabled() {
        // Before markSigned has ever run, the stored day is missing and cannot equal today's date,
        // so the prompt is enabled. After markSigned it stays off until today() returns a
        // different day.
        return !today().equals(mPrefs.getString(KEY_SIGN_DAY, ""));
    }

    public void markSigned() {
        mPrefs.edit().putString(KEY_SIGN_DAY, today()).apply();
    }

    private static String today() {
        // The formatter uses the default time zone, so the day turns over at local midnight. A new
        // formatter is built on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
