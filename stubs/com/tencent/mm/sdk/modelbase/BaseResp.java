/*
 * Stand-in for the WeChat open SDK: WeChat's answer to a request of this app. getType() tells
 * which request: 1 sign-in (SendAuth), 2 message sent to WeChat (share).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
