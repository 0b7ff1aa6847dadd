/*
 * Stand-in for the JPush SDK: this device is never registered with JPush here.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private JPushInterface() {
    }

    /**
     * The registration id, empty while the device is not registered.
     */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
