package com.alreza.locate.controller.vedio;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.model.vip.VIPPriceList;
import com.alreza.locate.network.api.VedioApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;

import org.json.JSONObject;

/**
 * Wraps VedioApi: voice and video calls with a device and the call-time recharge packages.
 */
public class VedioController extends BaseController {

    private static VedioController instance = null;
    private VedioApi api;

    public static VedioController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (VedioController.class) {
            if (instance == null) {
                instance = new VedioController(context.getApplicationContext());
            }
        }
        return instance;
    }

    private VedioController(Context context) {
        super(context);
        api = VedioApi.getInstance(context);
    }

    public SimpleFuture getPriceList(IApiCallback<VIPPriceList> cb) {
        return api.getPriceList(new JsonClassParser<VIPPriceList>(VIPPriceList.class), new RequestCallbackBridge<VIPPriceList>(cb));
    }

    /**
     * @param type     package type from the price list
     * @param payType  1 WeChat, 2 Alipay
     * @param targetId device the call time is for
     */
    public SimpleFuture createOrder(int type, int payType, String targetId, IApiCallback<JSONObject> cb) {
        return api.createOrder(type, payType, targetId, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * Tells the server what the payment app reported (ret 1 = paid). cb may be null.
     */
    public SimpleFuture reportPayResult(String order, int payWay, int ret, String tip, IApiCallback<JSONObject> cb) {
        return api.payResult(order, payWay, ret, tip, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * Opens a call room with the device; the reply's RID names the room.
     *
     * @param passive 1 when answering a call the device started
     * @param video   1 video, 0 voice
     */
    public SimpleFuture startCall(int passive, int video, String deviceId, IApiCallback<JSONObject> cb) {
        return api.startCall(passive, video, deviceId, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }
}
