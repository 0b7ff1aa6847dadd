/*
 * Stand-in for the Baidu panorama SDK: looks up the panorama at a point. There is no Baidu
 * panorama service here, so every point has none.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;

import com.baidu.lbsapi.model.BaiduPanoData;

public class PanoramaRequest {
    private static volatile PanoramaRequest sInstance;

    private PanoramaRequest() {
    }

    public static PanoramaRequest getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PanoramaRequest.class) {
                if (sInstance == null) {
                    sInstance = new PanoramaRequest();
                }
            }
        }
        return sInstance;
    }

    /**
     * Blocking lookup (callers run it off the UI thread). Never returns null.
     */
    public BaiduPanoData getPanoramaInfoByLatLon(double lon, double lat) {
        return new BaiduPanoData();
    }
}
