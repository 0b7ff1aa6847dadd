/*
 * Stand-in for the Hyphenate (Easemob) chat/call SDK: the client entry point.
 */
package com.hyphenate.chat;

/**
 * Lazily creates one shared client holding a single call manager.
 */
public class EMClient {
    private static volatile EMClient sInstance;
    private final EMCallManager mCallManager = new EMCallManager();

    private EMClient() {
    }

    public static EMClient getInstance() {
        if (sInstance == null) {
            synchronized (EMClient.class) {
                if (sInstance == null) {
                    sInstance = new EMClient();
                }
            }
        }
        return sInstance;
    }

    public EMCallManager callManager() {
        return mCallManager;
    }
}
