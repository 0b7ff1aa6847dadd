package com.alreza.locate.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;

import com.alreza.locate.App;

/**
 * The four steps of the permission guide. The first two ask Android for the runtime permissions;
 * the last two touch the location and contacts providers once, which is what makes ROMs with
 * their own permission managers ask the user (a refusal there is no error here).
 */
public class PermissionUtils {

    /** Location, which everything else in the app depends on. */
    public static void requestFirstPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    /** Camera, microphone and storage: avatars, photos and voice messages. */
    public static void requestSecondPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    public static void requestThirdPermission() {
        LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : lm.getProviders(true)) {
                lm.getLastKnownLocation(provider);
            }
        } catch (SecurityException ignore) {
        }
    }

    public static void requestFourthPermission() {
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID}, null, null, null);
        } catch (SecurityException ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
