/*
 * Shows toasts through one shared Toast reference, and only from the main thread: a call from
 * another thread reposts itself there. On the main thread the previous toast is cancelled before a
 * new one is made, so rapid calls show only the latest message. Every public overload ends in the
 * private show with a duration.
 */
package com.alreza.locate.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages for the user. A new message cancels the one on screen instead of queueing
 * behind it. Calls from other threads are posted to the main thread.
 */
public class ToastUtils {
    /**
     * Read and written only on the main thread, because show moves there first.
     */
    private static Toast toast;

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        // resId must name a string resource, or getString throws.
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showError(Context context, String text) {
        show(context, text);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        // Compared with the main looper, so a background thread with no looper also takes this
        // branch.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, text, duration);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the toast from holding on to an Activity.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }
}
