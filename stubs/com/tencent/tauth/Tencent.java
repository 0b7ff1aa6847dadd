/*
 * Stand-in for the Tencent QQ open SDK: the QQ client is never present here, so no QQ screen
 * is ever started and no activity result ever belongs to QQ.
 */
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Hands an activity result from QQ to the listener. Returns false: no result comes from QQ,
     * so the listener is not called.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
