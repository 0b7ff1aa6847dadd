/*
 * Stand-in for the WeChat open SDK: a request from WeChat to this app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
