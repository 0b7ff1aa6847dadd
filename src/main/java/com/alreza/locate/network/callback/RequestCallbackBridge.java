/*
 * Forwards engine callbacks to the caller's IApiCallback, one to one, with the same arguments.
 * Each of the four methods checks for a null callback first, so a request with no caller still
 * runs and its events are dropped.
 */
package com.alreza.locate.network.callback;

import com.koushikdutta.async.http.AsyncHttpResponse;

/**
 * Hands each engine callback on to the caller's IApiCallback, which may be null. Controllers
 * subclass it to do their own bookkeeping first and then call super.
 */
public class RequestCallbackBridge<T> implements IRequestCallbackWrapper<T> {

    /**
     * May be null; set once in the constructor and never changed.
     */
    private final IApiCallback<T> callback;

    public RequestCallbackBridge(IApiCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onConnect(AsyncHttpResponse response, String module, String action) {
        if (callback != null) {
            callback.onConnect(response, module, action);
        }
    }

    @Override
    public void onProgress(AsyncHttpResponse response, long downloaded, long total, String module, String action) {
        if (callback != null) {
            callback.onProgress(response, downloaded, total, module, action);
        }
    }

    /**
     * A subclass that overrides this must call super for the caller to get the result.
     */
    @Override
    public void onCompleted(Exception e, AsyncHttpResponse response, int code, T result, String module, String action) {
        if (callback != null) {
            callback.onCompleted(e, response, code, result, module, action);
        }
    }

    /**
     * The code and msg come from NetworkEngine.deliver, e.g. CODE_NETWORK with the network-error
     * text.
     */
    @Override
    public void onFailure(Exception e, AsyncHttpResponse response, int code, String msg, String module, String action) {
        if (callback != null) {
            callback.onFailure(e, response, code, msg, module, action);
        }
    }
}
