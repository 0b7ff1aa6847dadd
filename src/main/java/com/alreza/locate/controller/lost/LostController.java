package com.alreza.locate.controller.lost;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.model.lost.LostListModel;
import com.alreza.locate.network.api.LostApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;

import org.json.JSONObject;

/**
 * Wraps LostApi: the missing-person posts, publishing one and uploading its pictures.
 */
public class LostController extends BaseController {

    private static LostController instance = null;
    private LostApi api;

    public static LostController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (LostController.class) {
            if (instance == null) {
                instance = new LostController(context.getApplicationContext());
            }
        }
        return instance;
    }

    private LostController(Context context) {
        super(context);
        api = LostApi.getInstance(context);
    }

    /**
     * @param lastTime null or "" for the first page, otherwise the LastTime of the previous page
     */
    public SimpleFuture getLostList(String lastTime, IApiCallback<LostListModel> cb) {
        return api.listLost(lastTime, new JsonClassParser<LostListModel>(LostListModel.class), new RequestCallbackBridge<LostListModel>(cb));
    }

    /**
     * Sends a post for review; same order as LostApi.commitLost.
     *
     * @param imgIds ImgIDs of the uploaded pictures joined by ","
     * @param sex    1 male, other female
     */
    public SimpleFuture publishLost(String content, String imgIds, String name, int sex, String birthday, String address,
                                    String lostTime, String contact, String phone, IApiCallback<JSONObject> cb) {
        return api.commitLost(content, imgIds, name, sex, birthday, address, lostTime, contact, phone,
                NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * Uploads one picture; the reply's ImgID names it.
     */
    public SimpleFuture uploadImage(byte[] png, IApiCallback<JSONObject> cb) {
        return api.uploadImage(png, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }
}
