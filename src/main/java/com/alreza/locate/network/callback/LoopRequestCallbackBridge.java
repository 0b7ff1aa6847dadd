/*
 * Puts screen callbacks on the main thread: onCompleted and onFailure each post a task to the main
 * looper, which calls the matching onMain method with the same arguments. onConnect and onProgress
 * stay empty and run on the calling thread. A subclass implements only the two onMain methods and
 * may touch views in them.
 */
package com.alreza.locate.network.callback;

import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.http.AsyncHttpResponse;

/**
 * An IApiCallback for screens: results and failures are posted to the main looper and delivered
 * there through onMainCompleted / onMainFailure, so views can be touched directly.
 */
public abstract class LoopRequestCallbackBridge<T> implements IApiCallback<T> {

    /**
     * Runs on the main thread after a completed call; ret and result are passed through unchanged
     * from onCompleted.
     */
    public abstract void onMainCompleted(Exception e, AsyncHttpResponse resp, int ret, T result, String ctrl, String act);

    /**
     * Runs on the main thread after a failure; err is the readable text given to onFailure.
     */
    public abstract void onMainFailure(Exception e, AsyncHttpResponse resp, int ret, String err, String ctrl, String act);

    /**
     * Not posted: a subclass that overrides this or onProgress gets the call on the network
     * thread.
     */
    @Override
    public void onConnect(AsyncHttpResponse resp, String ctrl, String act) {
    }

    @Override
    public void onProgress(AsyncHttpResponse resp, long downloaded, long total, String ctrl, String act) {
    }

    @Override
    public void onCompleted(final Exception e, final AsyncHttpResponse resp, final int ret, final T result, final String ctrl, final String act) {
        // Each call creates a fresh Handler bound to the main looper, so the thread this runs on
        // does not matter; the result arrives later, after the current main-thread work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onMainCompleted(e, resp, ret, result, ctrl, act);
            }
        });
    }

    @Override
    public void onFailure(final Exception e, final AsyncHttpResponse resp, final int ret, final String err, final String ctrl, final String act) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onMainFailure(e, resp, ret, err, ctrl, act);
            }
        });
    }
}
