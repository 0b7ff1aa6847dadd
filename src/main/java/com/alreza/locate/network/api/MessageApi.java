/*
 * Builds calls to the message module: getMessages reads the list, optionally only unread messages,
 * and markRead flags messages as read by id. Both go through buildApi, which fixes the module
 * name, and then hand the request to BaseApi.request; the list uses METHOD_READ and marking uses
 * METHOD_WRITE, neither signed. One shared instance is created on the first getInstance call.
 */
package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

/**
 * 系统消息接口: the message centre's system and notice messages ("message" module).
 */
public class MessageApi extends BaseApi {

    private static MessageApi instance = null;

    /**
     * The unsynchronized read returns at once when the instance is already set, and the second
     * check inside the lock keeps two first callers from each building one; any later Context
     * argument is ignored.
     */
    public static MessageApi getInstance(Context ctx) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (MessageApi.class) {
                if (instance == null) {
                    instance = new MessageApi(ctx);
                }
            }
            return instance;
        }
    }

    public MessageApi(Context ctx) {
        super(ctx);
    }

    private ApiImpl buildApi(String action, int method, boolean isSign) {
        return new ApiImpl("message", action, method, isSign);
    }

    /**
     * @param unread 1 only the unread messages, 0 all
     * @return Data: the messages, newest first
     */
    public SimpleFuture getMessages(int unread, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("list", ApiImpl.METHOD_READ, false);
        api.addParam("Unread", unread);
        return request(api, parser, callbackImpl);
    }

    /**
     * @param mids message ids joined by ",", empty = all messages
     */
    public SimpleFuture markRead(String mids, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("read", ApiImpl.METHOD_WRITE, false);
        api.addParam("MIDs", mids);
        return request(api, parser, callbackImpl);
    }
}
