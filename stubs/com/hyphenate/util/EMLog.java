/*
 * Stand-in for the Hyphenate (Easemob) chat/call SDK: its logger, writing to logcat.
 */
package com.hyphenate.util;

import android.util.Log;

public class EMLog {

    private EMLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
