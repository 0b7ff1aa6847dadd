package com.alreza.locate.network.api;

import android.content.Context;

import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;

/**
 * Base of the XxxApi classes: hands a built ApiImpl, its body parser and the caller's callback
 * (which may be null) to NetworkEngine.
 */
public class BaseApi {

    protected Context context;

    public BaseApi(Context ctx) {
        this.context = ctx;
    }

    protected SimpleFuture request(ApiImpl api, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        return NetworkEngine.getInstance(context).execute(api, parser, callbackImpl);
    }

    protected SimpleFuture request(ApiImpl api, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        return request(api, parser.getParser(), callbackImpl);
    }
}
