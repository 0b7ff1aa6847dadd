/*
 * Singleton facade over RedPackApi for red packet requests: status scan, payment, record list,
 * payment result and the drawback call. Each method passes a parser and wraps the caller's
 * callback in RequestCallbackBridge. The JsonClassParser methods deliver a RedPacketList or
 * RedPacketModel, and the others deliver a raw JSONObject. The controller keeps no state besides
 * the API handle.
 */
package com.alreza.locate.controller.redpack;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.model.redpacket.RedPacketList;
import com.alreza.locate.model.redpacket.RedPacketModel;
import com.alreza.locate.network.api.RedPackApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;

import org.json.JSONObject;

public class RedPackController extends BaseController {

    private static RedPackController instance = null;
    private RedPackApi api;

    private RedPackController(Context c) {
        super(c);
        api = RedPackApi.getInstance(c);
    }

    /**
     * Double-checked lazy singleton built from the application context, so the shared instance
     * does not hold the first caller's own context.
     */
    public static RedPackController getInstance(Context c) {
        if (instance != null) return instance;
        else {
            synchronized (RedPackController.class) {
                if (instance == null) {
                    instance = new RedPackController(c.getApplicationContext());
                }
            }
            return instance;
        }
    }

    public SimpleFuture fetchRedPackStatus(IApiCallback<JSONObject> cb) {
        return api.scanRedPacks(
                NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb)
        );
    }

    public SimpleFuture sendRedPack(String Obj, float OFee, int pType, String Msg, IApiCallback<JSONObject> cb) {
        return api.payRedPack(
                Obj, OFee, pType, Msg, NetworkEngine.ResponseParser.JsonSimpleParser,
                new RequestCallbackBridge<JSONObject>(cb)
        );
    }

    /**
     * The time value is passed straight to getRecords, and the reply is parsed into a
     * RedPacketList before the bridge hands it on.
     */
    public SimpleFuture fetchRedPackList(long time, IApiCallback<RedPacketList> cb) {
        return api.getRecords(
                time, new JsonClassParser<RedPacketList>(RedPacketList.class),
                new RequestCallbackBridge<RedPacketList>(cb)
        );
    }

    /**
     * Reports a payment outcome and receives the reply parsed as a RedPacketModel.
     */
    public SimpleFuture submitRedPackResult(String BNO, int PType, int Ret, String Desc, IApiCallback<RedPacketModel> cb) {
        return api.payResult(
                BNO, PType, Ret, Desc, new JsonClassParser<RedPacketModel>(RedPacketModel.class),
                new RequestCallbackBridge<RedPacketModel>(cb)
        );
    }

    /**
     * Sends the id through RedPackApi.drawback and returns the raw JSON reply.
     */
    public SimpleFuture queryRedPack(String id, IApiCallback<JSONObject> cb) {
        return api.drawback(
                id, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb)
        );
    }
}
