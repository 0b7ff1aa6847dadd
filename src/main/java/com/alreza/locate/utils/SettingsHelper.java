/*
 * Keeps one user's session, profile, account flags, location settings and own last position in a
 * single private SharedPreferences file, reached through one process-wide instance. Each setter
 * writes its key with its own editor and apply(). The position is the exception: saveLocation
 * writes it through one editor, so all its keys land together. A missing key gives a default,
 * mostly an empty string, 0 or false, but null for the signature and birthday. Lat and lon are
 * stored as the long bits of a double, so they must be read and written only through the matching
 * helpers.
 */
package com.alreza.locate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alreza.locate.vo.UserLocation;

/**
 * The logged-in user's store: session (UID, token), profile, account flags, location settings and
 * the user's own last position, kept in SharedPreferences.
 */
public class SettingsHelper {

    /**
     * Name of the preferences file; changing it leaves every value already stored under the old
     * name unread.
     */
    private static final String NAME = "user_settings";
    /**
     * These strings are the keys on disk, so renaming one loses the value already stored under it;
     * lat and lon hold longs, not floats, so their stored type must stay the same too.
     */
    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NAME = "name";
    private static final String KEY_TAG = "tag";
    private static final String KEY_WID = "wid";
    private static final String KEY_SIM = "sim";
    private static final String KEY_MAIL = "mail";
    private static final String KEY_IMG_ID = "img_id";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_SEX = "sex";
    private static final String KEY_VIP = "vip";
    private static final String KEY_AD_FREE = "ad_free";
    private static final String KEY_AD_FREE_EXPIRE = "ad_free_expire";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_TOURIST = "tourist";
    private static final String KEY_PHONE_BOUND = "phone_bound";
    private static final String KEY_MAIL_BOUND = "mail_bound";
    private static final String KEY_QQ_BOUND = "qq_bound";
    private static final String KEY_WX_BOUND = "wx_bound";
    private static final String KEY_FREQUENCY = "frequency";
    private static final String KEY_LOCATION_SWITCH = "location_switch";
    private static final String KEY_START_FLAG = "start_flag";
    private static final String KEY_LAST_CHECK_TIME = "last_check_time";
    private static final String KEY_SHARE_UNREAD = "share_unread";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "lon";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_LOC_TIME = "loc_time";
    private static final String KEY_FULL_ADDRESS = "full_address";
    private static final String KEY_DISTRICT = "district";
    private static final String KEY_STREET = "street";
    private static final String KEY_COUNTRY = "country";
    /**
     * Minutes between location reports until the user picks another.
     */
    private static final int DEFAULT_FREQUENCY = 5;

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * object.
     */
    private static volatile SettingsHelper instance = null;
    /**
     * Set once in the constructor; every getter and setter here goes through it.
     */
    private SharedPreferences mPrefs;

    /**
     * Builds the instance on the first call, with the application context when there is one, so
     * the singleton does not keep an Activity alive; later calls ignore their context and return
     * the same object.
     */
    public static SettingsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsHelper.class) {
                if (instance == null) {
                    instance = new SettingsHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    private SettingsHelper(Context context) {
        mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    // ---- session

    public String getUserId() {
        // Empty when no user has logged in, or after clearSession.
        return mPrefs.getString(KEY_UID, "");
    }

    /**
     * Same as getUserId.
     */
    public String getUid() {
        return getUserId();
    }

    /**
     * Same as getUserId.
     */
    public String getUID() {
        return getUserId();
    }

    public void setUid(String uid) {
        // apply() makes the new value visible to getters at once and writes the file in the
        // background, so a process death right after can lose it; every setter here works the same
        // way.
        mPrefs.edit().putString(KEY_UID, uid).apply();
    }

    /**
     * The session token the server gave at login; NetworkEngine sends it with every call. Empty
     * when logged out.
     */
    public String getToken() {
        return mPrefs.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        mPrefs.edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * Ends the local session (UID, token and the bound flags).
     */
    public void clearSession() {
        // Only these four keys are removed; name, profile, tourist, QQ and WeChat flags, settings
        // and the last position stay in the file until overwritten.
        mPrefs.edit().remove(KEY_UID).remove(KEY_TOKEN).remove(KEY_PHONE_BOUND).remove(KEY_MAIL_BOUND).apply();
    }

    // ---- profile

    public String getUserName() {
        return mPrefs.getString(KEY_NAME, "");
    }

    public void setName(String name) {
        mPrefs.edit().putString(KEY_NAME, name).apply();
    }

    /**
     * The signature line (Tag), null when none is set.
     */
    public String getSignature() {
        // Defaults to null, unlike most string getters here, so callers must check for null as
        // well as empty.
        return mPrefs.getString(KEY_TAG, null);
    }

    public void setTag(String tag) {
        mPrefs.edit().putString(KEY_TAG, tag).apply();
    }

    public String getWatchId() {
        return mPrefs.getString(KEY_WID, "");
    }

    public void setWID(String wid) {
        mPrefs.edit().putString(KEY_WID, wid).apply();
    }

    public String getSIM() {
        return mPrefs.getString(KEY_SIM, "");
    }

    public void setSIM(String sim) {
        mPrefs.edit().putString(KEY_SIM, sim).apply();
    }

    public void setMail(String mail) {
        mPrefs.edit().putString(KEY_MAIL, mail).apply();
    }

    public String getImageId() {
        return mPrefs.getString(KEY_IMG_ID, "");
    }

    /**
     * Same as getImageId.
     */
    public String getImgId() {
        return getImageId();
    }

    public void setImgId(String imgId) {
        mPrefs.edit().putString(KEY_IMG_ID, imgId).apply();
    }

    /**
     * "yyyy-MM-dd", null when unknown.
     */
    public String getBirthday() {
        // Null default, as with getSignature.
        return mPrefs.getString(KEY_BIRTHDAY, null);
    }

    public void setBirthday(String birthday) {
        mPrefs.edit().putString(KEY_BIRTHDAY, birthday).apply();
    }

    /**
     * 0 unset, 1 male, 2 female.
     */
    public int getSex() {
        return mPrefs.getInt(KEY_SEX, 0);
    }

    public void setSex(int sex) {
        mPrefs.edit().putInt(KEY_SEX, sex).apply();
    }

    /**
     * 1 VIP, 0 not.
     */
    public int getVipStatus() {
        return mPrefs.getInt(KEY_VIP, 0);
    }

    public void setVipStatus(int status) {
        mPrefs.edit().putInt(KEY_VIP, status).apply();
    }

    /**
     * 1 ad-free, 0 not.
     */
    public int getAdFreeStatus() {
        return mPrefs.getInt(KEY_AD_FREE, 0);
    }

    public void setAdFreeStatus(int status) {
        mPrefs.edit().putInt(KEY_AD_FREE, status).apply();
    }

    public String getAdFreeExpireTime() {
        return mPrefs.getString(KEY_AD_FREE_EXPIRE, "");
    }

    /**
     * "1" = the account may change its password.
     */
    public String getUserType() {
        // A store that never received this key reports "1", so a fresh install counts as an
        // account that may change its password.
        return mPrefs.getString(KEY_USER_TYPE, "1");
    }

    /**
     * "tourist" for an account not yet bound to a phone or mail, else "normal".
     */
    public String getAccountType() {
        // Maps the stored boolean to a string; a missing flag reads as "normal".
        return mPrefs.getBoolean(KEY_TOURIST, false) ? "tourist" : "normal";
    }

    public void setTourist(boolean tourist) {
        mPrefs.edit().putBoolean(KEY_TOURIST, tourist).apply();
    }

    public boolean isSimBound() {
        // True if the flag is set or a SIM number is stored, so setPhoneBound(false) alone does
        // not make this false while a SIM value remains.
        return mPrefs.getBoolean(KEY_PHONE_BOUND, false) || !TextUtils.isEmpty(getSIM());
    }

    public void setPhoneBound(boolean bound) {
        mPrefs.edit().putBoolean(KEY_PHONE_BOUND, bound).apply();
    }

    public boolean isMailBound() {
        // Same rule as isSimBound, with the stored mail string read straight from the preferences,
        // as there is no mail getter.
        return mPrefs.getBoolean(KEY_MAIL_BOUND, false) || !TextUtils.isEmpty(mPrefs.getString(KEY_MAIL, ""));
    }

    public void setMailBound(boolean bound) {
        mPrefs.edit().putBoolean(KEY_MAIL_BOUND, bound).apply();
    }

    public boolean isQQBound() {
        return mPrefs.getBoolean(KEY_QQ_BOUND, false);
    }

    public boolean isWxBound() {
        return mPrefs.getBoolean(KEY_WX_BOUND, false);
    }

    // ---- app settings of this user

    /**
     * Minutes between location reports.
     */
    public int getFrequency() {
        // DEFAULT_FREQUENCY (5) when the user has never chosen; a stored value is returned as it
        // is, with no range check.
        return mPrefs.getInt(KEY_FREQUENCY, DEFAULT_FREQUENCY);
    }

    public void setFrequency(int frequency) {
        mPrefs.edit().putInt(KEY_FREQUENCY, frequency).apply();
    }

    public boolean isLocationSwitchOn() {
        // Reads true when the key has never been written.
        return mPrefs.getBoolean(KEY_LOCATION_SWITCH, true);
    }

    public int getStartFlag() {
        // 0 when never set.
        return mPrefs.getInt(KEY_START_FLAG, 0);
    }

    public void setStartFlag(int flag) {
        mPrefs.edit().putInt(KEY_START_FLAG, flag).apply();
    }

    /**
     * When the permission check last ran (ms), 0 = never.
     */
    public long getLastCheckTime() {
        return mPrefs.getLong(KEY_LAST_CHECK_TIME, 0L);
    }

    public void setLastCheckTime(long time) {
        mPrefs.edit().putLong(KEY_LAST_CHECK_TIME, time).apply();
    }

    public boolean isShareUnread() {
        return mPrefs.getBoolean(KEY_SHARE_UNREAD, false);
    }

    public void setShareUnread(boolean unread) {
        mPrefs.edit().putBoolean(KEY_SHARE_UNREAD, unread).apply();
    }

    // ---- the user's own last position

    public double getLat() {
        // Turns the long that putLat stored back into the exact double; with nothing stored, the
        // default is the bits of 0.0, so the result is 0.0.
        return Double.longBitsToDouble(mPrefs.getLong(KEY_LAT, Double.doubleToLongBits(0)));
    }

    public double getLon() {
        return Double.longBitsToDouble(mPrefs.getLong(KEY_LON, Double.doubleToLongBits(0)));
    }

    public float getRadius() {
        // 0 when no position has been saved.
        return mPrefs.getFloat(KEY_RADIUS, 0f);
    }

    /**
     * When the last position was taken (ms), 0 = unknown.
     */
    public long getLocTime() {
        return mPrefs.getLong(KEY_LOC_TIME, 0L);
    }

    public String getFullAddress() {
        return mPrefs.getString(KEY_FULL_ADDRESS, "");
    }

    public String getDistrict() {
        return mPrefs.getString(KEY_DISTRICT, "");
    }

    public String getStreet() {
        return mPrefs.getString(KEY_STREET, "");
    }

    public String getCountry() {
        return mPrefs.getString(KEY_COUNTRY, "");
    }

    /**
     * Lets callers batch several puts, including putLat and putLon, into one apply(); nothing is
     * saved until the caller applies or commits the editor.
     */
    public SharedPreferences.Editor edit() {
        return mPrefs.edit();
    }

    /**
     * Only queues the value on the given editor, which the caller must apply. Storing the raw bits
     * keeps full double precision, which putFloat would lose.
     */
    public void putLon(SharedPreferences.Editor editor, double lon) {
        editor.putLong(KEY_LON, Double.doubleToLongBits(lon));
    }

    public void putLat(SharedPreferences.Editor editor, double lat) {
        editor.putLong(KEY_LAT, Double.doubleToLongBits(lat));
    }

    /**
     * Stores a new own position with its address.
     */
    public void saveLocation(UserLocation location) {
        // One editor for all eight keys, so they are applied together and a reader does not see a
        // new latitude beside an old address.
        SharedPreferences.Editor editor = edit();
        // location must not be null, or this first getter call throws before anything is written.
        putLat(editor, location.getLatitude());
        putLon(editor, location.getLongitude());
        editor.putFloat(KEY_RADIUS, location.getRadius());
        editor.putLong(KEY_LOC_TIME, location.getLocTime());
        // putString with null removes the key, so a null address part later reads back as an empty
        // string.
        editor.putString(KEY_FULL_ADDRESS, location.getFAddr());
        editor.putString(KEY_DISTRICT, location.getDistrict());
        editor.putString(KEY_STREET, location.getStreet());
        editor.putString(KEY_COUNTRY, location.getCy());
        editor.apply();
    }
}
