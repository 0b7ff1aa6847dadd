package com.alreza.locate.network.callback;

import com.koushikdutta.async.http.AsyncHttpResponse;

/**
 * What a caller of a controller gets back from one backend call. ctrl and act are the module and
 * action of the call. Calls arrive on the network thread; LoopRequestCallbackBridge moves them to
 * the main thread.
 */
public interface IApiCallback<T> {

    void onConnect(AsyncHttpResponse resp, String ctrl, String act);

    void onProgress(AsyncHttpResponse resp, long downloaded, long total, String ctrl, String act);

    /**
     * The server answered: ret 0 is success; another ret is a result code the server gave (its
     * message is in the URL-encoded "err" header of resp).
     */
    void onCompleted(Exception e, AsyncHttpResponse resp, int ret, T result, String ctrl, String act);

    /**
     * The call failed: errMsg is readable text for the user (the server's message, or a network
     * error text).
     */
    void onFailure(Exception e, AsyncHttpResponse resp, int errCode, String errMsg, String ctrl, String act);
}
