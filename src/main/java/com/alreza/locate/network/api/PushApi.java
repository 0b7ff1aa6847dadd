/*
 * Reports the device's push token to the server, tagged with the channel it came from, as an
 * unsigned write to push/token. It builds its one ApiImpl inline rather than through a buildApi
 * helper, and one shared instance serves all callers.
 */
package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

/**
 * 推送接口 ("push" module).
 */
public class PushApi extends BaseApi {

    private static PushApi instance = null;

    /**
     * The first Context given creates the instance; Context arguments on later calls are ignored.
     */
    public static PushApi getInstance(Context ctx) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (PushApi.class) {
                if (instance == null) {
                    instance = new PushApi(ctx);
                }
            }
            return instance;
        }
    }

    public PushApi(Context ctx) {
        super(ctx);
    }

    /**
     * @param channel 0 XG, 1 MiPush, 2 Huawei, 4 JPush
     */
    public SimpleFuture reportToken(String token, int channel, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = new ApiImpl("push", "token", ApiImpl.METHOD_WRITE, false);
        api.addParam("Token", token);
        api.addParam("Channel", channel);
        return request(api, parser, callbackImpl);
    }
}
