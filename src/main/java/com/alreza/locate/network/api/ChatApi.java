package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;

/**
 * 聊天相关接口 ("chat" module).
 */
public class ChatApi extends BaseApi {

    private static ChatApi instance = null;

    public static ChatApi getInstance(Context ctx) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (ChatApi.class) {
                if (instance == null) {
                    instance = new ChatApi(ctx);
                }
            }
            return instance;
        }
    }

    public ChatApi(Context ctx) {
        super(ctx);
    }

    private ApiImpl buildApi(String action, int method, boolean isSign) {
        return new ApiImpl("chat", action, method, isSign);
    }

    /**
     * @param to     the group id (CType 1) or the other user's UID (CType 2)
     * @param mType  0 text, 1 voice, 2 image
     * @param imgId  id of the uploaded picture of an image message
     * @param amrId  id of the uploaded recording of a voice message
     * @return the server's ChatID of the message, as text
     */
    public SimpleFuture sendMessage(String to, int cType, int mType, String content, String imgId, String amrId, int amrLen,
                                    AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("send", ApiImpl.METHOD_WRITE, false);
        api.addParam("To", to);
        api.addParam("CType", cType);
        api.addParam("MType", mType);
        api.addParam("Content", content);
        api.addParam("CImgID", imgId);
        api.addParam("CAmrID", amrId);
        api.addParam("AmrLen", amrLen);
        return request(api, parser, callbackImpl);
    }

    /**
     * @return Data: the messages sent to the user since the last poll, oldest first
     */
    public SimpleFuture pollMessages(AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        return request(buildApi("poll", ApiImpl.METHOD_READ, false), parser, callbackImpl);
    }
}
