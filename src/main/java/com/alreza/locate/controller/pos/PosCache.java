package com.alreza.locate.controller.pos;

import android.content.Context;

import com.alreza.locate.utils.SettingsHelper;
import com.alreza.locate.vo.UserLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * The positions PosController works with: the latest fix per user (the logged-in user's own one is
 * also stored in SettingsHelper for the map), the last successful upload it measures new fixes
 * against, and the time of the newest fix seen.
 */
public class PosCache {

    private static volatile PosCache instance = null;
    private SettingsHelper settings;
    private final Map<String, UserLocation> locations = new HashMap<String, UserLocation>();
    private boolean posChanged = false;
    private long lastUploadTime = 0;
    private UserLocation lastUploadLocation = null;
    private long lastLocTime = 0;

    public static PosCache getInstance(Context context) {
        if (instance == null) {
            synchronized (PosCache.class) {
                if (instance == null) {
                    instance = new PosCache(context);
                }
            }
        }
        return instance;
    }

    private PosCache(Context context) {
        settings = SettingsHelper.getInstance(context);
    }

    /**
     * The key of the logged-in user's own position.
     */
    public String getCacheKey() {
        return settings.getUserId();
    }

    public synchronized void putLocation(String key, UserLocation location) {
        locations.put(key, location);
        if (key != null && key.equals(getCacheKey())) {
            settings.saveLocation(location);
        }
    }

    public void setPosChanged(boolean posChanged) {
        this.posChanged = posChanged;
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public void setLastUploadTime(long lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }

    public UserLocation getLastUploadLocation() {
        return lastUploadLocation;
    }

    public void setLastUploadLocation(UserLocation location) {
        this.lastUploadLocation = location;
    }

    /**
     * Latitude of the last successful upload, 0 when there is none.
     */
    public double getLastUploadLatitude() {
        return lastUploadLocation == null ? 0 : lastUploadLocation.getLatitude();
    }

    public long getLastLocTime() {
        return lastLocTime;
    }

    public void setLastLocTime(long lastLocTime) {
        this.lastLocTime = lastLocTime;
    }
}
