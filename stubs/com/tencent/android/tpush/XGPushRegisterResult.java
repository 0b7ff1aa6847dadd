/*
 * Stand-in for the Tencent XG push SDK: result of registering this device for push.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
