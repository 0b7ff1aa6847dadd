/*
 * Forwards each geofence request to FenceApi and returns its SimpleFuture. Each call wraps the
 * caller's callback in a RequestCallbackBridge and picks a parser for the result: JsonClassParser
 * for the fence list and for a saved fence, JsonSimpleParser for a delete. One shared instance is
 * built on the application context.
 */
package com.alreza.locate.controller.fence;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.model.Fence.FenceList;
import com.alreza.locate.model.Fence.FenceModel;
import com.alreza.locate.network.api.FenceApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;

import org.json.JSONObject;

/**
 * Controller of a group's geofences: list, add or change, and delete them.
 */
public class FenceController extends BaseController {

    private static FenceController instance = null;
    private FenceApi api;

    public static FenceController getInstance(Context c) {
        // The lock is taken only when no instance exists yet, so concurrent first callers still
        // end up sharing one controller.
        if (instance != null) return instance;
        else {
            synchronized (FenceController.class) {
                if (instance == null) {
                    // The application context is used so the singleton holds no activity.
                    instance = new FenceController(c.getApplicationContext());
                }
                return instance;
            }
        }
    }

    private FenceController(Context context) {
        super(context);
        api = FenceApi.getInstance(context);
    }

    public SimpleFuture getFences(String gid, IApiCallback<FenceList> cb) {
        return api.list(gid, new JsonClassParser<FenceList>(FenceList.class), new RequestCallbackBridge<FenceList>(cb));
    }

    /**
     * Adds the fence when it has no FenceID yet, otherwise changes it; the result is the fence as
     * saved.
     */
    public SimpleFuture setFence(String gid, FenceModel fence, IApiCallback<FenceModel> cb) {
        // A null FenceID is passed on as "", which is the add case; any other id changes that
        // fence.
        return api.set(gid, fence.getFenceID() == null ? "" : fence.getFenceID(), fence.getName(), fence.getLat(), fence.getLon(),
                fence.getRadius(), new JsonClassParser<FenceModel>(FenceModel.class), new RequestCallbackBridge<FenceModel>(cb));
    }

    public SimpleFuture deleteFence(String gid, String fenceId, IApiCallback<JSONObject> cb) {
        // The delete reply is handed back as a raw JSONObject, not mapped to a model.
        return api.del(gid, fenceId, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }
}
