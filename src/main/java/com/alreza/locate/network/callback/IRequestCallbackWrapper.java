package com.alreza.locate.network.callback;

import com.koushikdutta.async.http.AsyncHttpResponse;

/**
 * The engine-side callback of one request: NetworkEngine calls it with the result code, the parsed
 * body or the failure text, and the module and action of the call.
 */
public interface IRequestCallbackWrapper<T> {

    void onConnect(AsyncHttpResponse response, String module, String action);

    void onProgress(AsyncHttpResponse response, long downloaded, long total, String module, String action);

    void onCompleted(Exception e, AsyncHttpResponse response, int code, T result, String module, String action);

    void onFailure(Exception e, AsyncHttpResponse response, int code, String msg, String module, String action);
}
