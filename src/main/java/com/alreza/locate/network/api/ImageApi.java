package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.alreza.locate.AppRecord;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

/**
 * 图片接口: images (and chat recordings) stored on the server by id ("image" module).
 */
public class ImageApi extends BaseApi {

    public static final int TYPE_CHAT_IMAGE = 0;
    public static final int TYPE_CHAT_VOICE = 1;
    /**
     * The upload becomes the user's avatar.
     */
    public static final int TYPE_AVATAR = 2;

    private static ImageApi instance = null;

    public static ImageApi getInstance(Context ctx) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (ImageApi.class) {
                if (instance == null) {
                    instance = new ImageApi(ctx);
                }
            }
            return instance;
        }
    }

    public ImageApi(Context ctx) {
        super(ctx);
    }

    /**
     * POST image/upload; the bytes are the request body.
     *
     * @param type TYPE_CHAT_IMAGE, TYPE_CHAT_VOICE or TYPE_AVATAR
     * @return ImgID
     */
    public SimpleFuture uploadImage(final byte[] data, final int type, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = new ApiImpl("image", "upload", ApiImpl.METHOD_WRITE, false) {
            {
                body = data;
                contentType = type == TYPE_CHAT_VOICE ? "audio/amr" : "image/png";
            }
        };
        api.addParam("Type", type);
        return request(api, parser, callbackImpl);
    }

    /**
     * The address an image is read from: GET image/get?ImgID=id returns its bytes.
     */
    public static String getImageUrl(String imgId) {
        return AppRecord.apiBaseUrl + "image/get?ImgID=" + imgId;
    }
}
