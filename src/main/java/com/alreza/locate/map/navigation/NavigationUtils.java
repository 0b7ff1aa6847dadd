package com.alreza.locate.map.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alreza.locate.R;
import com.alreza.locate.utils.ToastUtils;

import java.util.Locale;

/**
 * Hands a destination to whatever navigation or map app the phone has.
 */
public class NavigationUtils {

    /**
     * Opens a "geo:" view of the point, marked as the destination; the user picks the app when
     * several can handle it. With no such app only a tip is shown.
     */
    public static void startNavigation(Context context, double lat, double lon) {
        String point = String.format(Locale.US, "%f,%f", lat, lon);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, R.string.tip_navigation_no_app);
        }
    }
}
