/*
 * Stand-in for the Walle channel tool: reads the distribution channel written into the APK's
 * signing block. Builds here carry no channel, so there is none to read.
 */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    /**
     * The channel name, or null when the APK carries none.
     */
    public static String getChannel(Context context) {
        return null;
    }
}
