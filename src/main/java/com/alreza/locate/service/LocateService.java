package com.alreza.locate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;

import com.alreza.locate.controller.pos.PosController;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.vo.UserLocation;

import java.util.List;
import java.util.Locale;

/**
 * The location service: takes the phone's position fixes from the system location providers (GPS
 * and network), adds the address where the system can find it, and hands every fix to
 * PosController.reportLocation, which decides what is uploaded. Main binds it; App starts it again
 * when the system stopped it.
 */
public class LocateService extends Service implements LocationListener {
    private static final String TAG = "LocateService";
    /**
     * Shortest time between two fixes of one provider.
     */
    private static final long MIN_TIME = 60 * 1000;

    private final LocateBinder binder = new LocateBinder();
    private HandlerThread locateThread;
    private LocationManager locationManager;
    private boolean locating;

    public class LocateBinder extends Binder {
        public LocateService getService() {
            return LocateService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locateThread = new HandlerThread(TAG);
        locateThread.start();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        startLocating();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A permission granted since the last start lets the updates begin now.
        startLocating();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Asks every available provider for updates, once. Without the location permission nothing is
     * requested and the next start tries again.
     */
    private synchronized void startLocating() {
        if (locating || locationManager == null) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME, 0, this, locateThread.getLooper());
                    locating = true;
                }
            } catch (SecurityException e) {
                Logger.e(TAG, "no location permission for " + provider);
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "no provider " + provider);
            }
        }
    }

    /**
     * Runs on the service's own thread, so the address lookup may block.
     */
    @Override
    public void onLocationChanged(Location location) {
        UserLocation utl = new UserLocation();
        utl.setLatitude(location.getLatitude());
        utl.setLongitude(location.getLongitude());
        utl.setRadius(location.getAccuracy());
        utl.setLocTime(location.getTime());
        utl.setData(location.getProvider() == null ? "" : location.getProvider());
        fillAddress(utl);
        PosController.getInstance(getApplicationContext()).reportLocation(getNetType(location), utl, null);
    }

    private void fillAddress(UserLocation utl) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(utl.getLatitude(), utl.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address a = addresses.get(0);
            utl.setProvince(orEmpty(a.getAdminArea()));
            utl.setCity(orEmpty(a.getLocality()));
            utl.setDistrict(orEmpty(a.getSubLocality()));
            utl.setStreet(orEmpty(a.getThoroughfare()));
            utl.setCy(orEmpty(a.getCountryName()));
            utl.setFAddr(a.getMaxAddressLineIndex() >= 0 ? orEmpty(a.getAddressLine(0)) : "");
        } catch (Exception e) {
            Logger.e(TAG, "address lookup failed", e);
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * The Tag of the upload: 5 for a GPS fix, else how the phone is online (1 Wi-Fi, 2/3/4 mobile
     * 2G/3G/4G).
     */
    private int getNetType(Location location) {
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            return 5;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
                case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
                case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
                case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
                    return 2;
                case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                default:
                    return 3;
            }
        }
        return 1;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        locateThread.quit();
        super.onDestroy();
    }
}
