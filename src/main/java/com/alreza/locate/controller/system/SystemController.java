/*
 * Serves as the single shared entry point for system-level work: it relays map-type and status
 * changes to registered SystemObserver instances through one SystemNotifier, and it forwards
 * feedback, advice, version, upload and record requests to SystemApi. Each request pairs a
 * response parser with a RequestCallbackBridge that wraps the caller's IApiCallback, and returns
 * the SimpleFuture from the API call. The sync-state request also stamps the shared timeStore with
 * the finish time of each attempt, whether it succeeds or fails.
 */
package com.alreza.locate.controller.system;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.model.system.AdviceModelList;
import com.alreza.locate.network.api.SystemApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;
import com.alreza.locate.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemController extends BaseController {

    /**
     * Field initializers run after super(context) returns, so appContext here is whatever
     * BaseController set during construction.
     */
    private SystemApi api = SystemApi.getInstance(appContext);
    private SystemNotifier notifier = new SystemNotifier();
    private static SystemController instance = null;

    /**
     * Only the first call builds the controller; later calls return that same object and ignore
     * their context argument. The unlocked check avoids locking once the instance exists, and the
     * second check inside the lock stops two racing first calls from each creating one.
     */
    public static SystemController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (SystemController.class) {
            if (instance == null) {
                instance = new SystemController(context);
            }
        }
        return instance;
    }

    private SystemController(Context context) {
        super(context);
    }

    public void addObserver(SystemObserver observer) {
        if (notifier != null) {
            notifier.addObserver(observer);
        }
    }

    public void removeObserver(SystemObserver observer) {
        if (notifier != null) {
            notifier.removeObserver(observer);
        }
    }

    /**
     * Forwards to every observer currently registered through addObserver, synchronously on the
     * caller's thread.
     */
    public void notifyMapType(int type) {
        if (notifier != null) {
            notifier.notifyMapType(type);
        }
    }


    public void notifyStatus(int type, int status) {
        if (notifier != null) {
            notifier.notifyStatus(type, status);
        }
    }

    public SimpleFuture submitFeedback(String txt, String contact, IApiCallback<Void> callback) {
        return api.sendAdvice(txt, contact, NetworkEngine.ResponseParser.JsonNullParser, new RequestCallbackBridge<>(callback));
    }

    public SimpleFuture fetchAdvice(IApiCallback<AdviceModelList> callback) {
        return api.getAdviceList(new JsonClassParser(AdviceModelList.class),
                new RequestCallbackBridge<AdviceModelList>(callback));
    }

    /**
     * Makes the same api.checkVersion call as checkVersion, but with the fixed version "0". The
     * anonymous bridge subclass records the time on both the completion and failure paths before
     * passing the result on.
     */
    public SimpleFuture fetchSyncState(IApiCallback<JSONObject> callback) {
        return api.checkVersion("0", DeviceUtils.getDeviceId(appContext), NetworkEngine.ResponseParser.JsonSimpleParser,
                new RequestCallbackBridge<JSONObject>(callback) {

                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse response, int code, JSONObject result, String ctrl, String act) {
                        handleCompleted(e, response, code, result, ctrl, act);
                    }

                    // Writes the timestamp before calling super, so anything that
                    // super.onCompleted triggers already sees the new request time.
                    public void handleCompleted(Exception e, AsyncHttpResponse response, int code, JSONObject result, String ctrl, String act) {
                        // Record when the request finished, whether it succeeded or failed
                        timeStore.setLastRequestTime(System.currentTimeMillis());
                        super.onCompleted(e, response, code, result, ctrl, act);
                    }

                    // Stamps the time on failure too, so a failed check still counts as the last
                    // request.
                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse response, int code, String msg, String ctrl, String act) {
                        timeStore.setLastRequestTime(System.currentTimeMillis());
                        super.onFailure(e, response, code, msg, ctrl, act);
                    }
                });
    }

    public SimpleFuture checkVersion(String version, IApiCallback<JSONObject> callback) {
        return api.checkVersion(version, DeviceUtils.getDeviceId(appContext), NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<>(callback));
    }

    public SimpleFuture uploadData(JSONArray ary, IApiCallback<JSONObject> callback) {
        return api.uploadActionList(ary, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<>(callback));
    }

    public SimpleFuture submitNewsRecord(String uno, int mid, int actionID, String title, String url, IApiCallback<JSONObject> callback) {
        return api.submitBsLoc(uno, mid, actionID, title, url, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<>(callback));
    }

}
