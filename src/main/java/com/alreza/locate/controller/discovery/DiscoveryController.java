/*
 * Each request method here pairs a response parser with the caller's callback and returns the
 * DiscoveryApi future unchanged, so callers can cancel or wait on it. Typed results use a
 * JsonClassParser for their model class; the ad uses the shared JsonSimpleParser. No state is kept
 * beyond the single instance and its api.
 */
package com.alreza.locate.controller.discovery;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.model.mall.MallBannerModels;
import com.alreza.locate.network.api.DiscoveryApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;
import com.alreza.locate.vo.DiscoveryGuidesInfo;
import com.alreza.locate.vo.DiscoveryNoticesInfo;

import org.json.JSONObject;

/**
 * Wraps DiscoveryApi: the content of the "Find" tab (banners, notices), the guide and help lists
 * and the map ad.
 */
public class DiscoveryController extends BaseController {

    private static DiscoveryController instance = null;
    private DiscoveryApi api;

    public static DiscoveryController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The null check is repeated under the class lock, so two first calls racing past the
        // check above still build only one controller.
        synchronized (DiscoveryController.class) {
            if (instance == null) {
                // The application context is stored, so the long-lived instance keeps no reference
                // to the caller's context.
                instance = new DiscoveryController(context.getApplicationContext());
            }
        }
        return instance;
    }

    private DiscoveryController(Context context) {
        super(context);
        api = DiscoveryApi.getInstance(context);
    }

    public SimpleFuture getBanners(IApiCallback<MallBannerModels> cb) {
        return api.getBanners(new JsonClassParser<MallBannerModels>(MallBannerModels.class), new RequestCallbackBridge<MallBannerModels>(cb));
    }

    /**
     * @param lastTime "" for the first page, otherwise the LastTime of the previous page
     */
    public SimpleFuture getNotices(String lastTime, IApiCallback<DiscoveryNoticesInfo> cb) {
        // lastTime is forwarded as given, so paging relies on the caller passing the previous
        // page's LastTime.
        return api.getNotices(lastTime, new JsonClassParser<DiscoveryNoticesInfo>(DiscoveryNoticesInfo.class), new RequestCallbackBridge<DiscoveryNoticesInfo>(cb));
    }

    public SimpleFuture requestGuides(IApiCallback<DiscoveryGuidesInfo> cb) {
        return api.getGuides(new JsonClassParser<DiscoveryGuidesInfo>(DiscoveryGuidesInfo.class), new RequestCallbackBridge<DiscoveryGuidesInfo>(cb));
    }

    public SimpleFuture requestHelps(IApiCallback<DiscoveryGuidesInfo> cb) {
        // Helps come back in the same DiscoveryGuidesInfo shape as guides, so one list view can
        // show both.
        return api.getHelps(new JsonClassParser<DiscoveryGuidesInfo>(DiscoveryGuidesInfo.class), new RequestCallbackBridge<DiscoveryGuidesInfo>(cb));
    }

    public SimpleFuture requestAd(IApiCallback<JSONObject> cb) {
        // The ad has no model class: the caller gets the raw JSONObject and reads its fields
        // itself.
        return api.getAd(NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }
}
