package com.alreza.locate.controller.vip;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.model.vip.VIPPriceList;
import com.alreza.locate.network.api.VipApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;

import org.json.JSONObject;

/**
 * Wraps VipApi: VIP and ad-free packages, orders and payment results. Whether an order was paid is
 * decided by the server; the reply to reportPayResult carries the resulting Status.
 */
public class VipController extends BaseController {

    private static VipController instance = null;
    private VipApi api;

    public static VipController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (VipController.class) {
            if (instance == null) {
                instance = new VipController(context.getApplicationContext());
            }
        }
        return instance;
    }

    private VipController(Context context) {
        super(context);
        api = VipApi.getInstance(context);
    }

    /**
     * @param isAd 0 VIP packages, 1 ad-free packages
     */
    public SimpleFuture getPriceList(int isAd, IApiCallback<VIPPriceList> cb) {
        return api.getPriceList(isAd, new JsonClassParser<VIPPriceList>(VIPPriceList.class), new RequestCallbackBridge<VIPPriceList>(cb));
    }

    /**
     * @param isAd    1 ad-free order, 0 VIP order
     * @param type    package type from the price list
     * @param payType 1 WeChat, 2 Alipay
     */
    public SimpleFuture createOrder(int isAd, int type, int payType, IApiCallback<JSONObject> cb) {
        return api.createOrder(isAd, type, payType, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * Tells the server what the payment app reported (ret 1 = paid); the reply's Status is 1 while
     * the bought status is active. cb may be null.
     */
    public SimpleFuture reportPayResult(String order, int payWay, int ret, String tip, IApiCallback<JSONObject> cb) {
        return api.payResult(order, payWay, ret, tip, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }
}
