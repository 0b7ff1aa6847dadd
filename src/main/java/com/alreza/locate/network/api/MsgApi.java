/*
 * Builds requests for the "msg" module: reading positions, marking them received, sending a help
 * signal and fetching friends. Each method fills an ApiImpl and hands it with a parser and
 * callback to the inherited request method. The class is shared through getInstance.
 */
package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

/**
 * 消息相关接口
 * 
 */

public class MsgApi extends BaseApi {

	private static MsgApi instance = null;

	/**
	 * Lazily creates the one shared instance; later context arguments are ignored.
	 */
	public static MsgApi getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (MsgApi.class) {
				if (instance == null)
					instance = new MsgApi(context);
			}
			return instance;
		}
	}

	public MsgApi(Context ctx) {
		super(ctx);
	}

	private ApiImpl buildApi(String action, int method, boolean isSign) {
		return new ApiImpl("msg", action, method, isSign);
	}

	public SimpleFuture getPosition(AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		// No parameters are added; the read carries only the module and action.
		ApiImpl api = buildApi("pos", ApiImpl.METHOD_READ, false);
		return request(api, parser, callbackImpl);
	}
	
	/***
	 * 标记已读取用户位置信息
     */
	public SimpleFuture markReceived(String readList, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("markReceived", ApiImpl.METHOD_WRITE, false);
		// The whole read list goes as a single string under "RL"; joining the entries is the
		// caller's job.
		api.addParam("RL", readList);
		return request(api, parser, callbackImpl);
	}
	
	/***
	 * 发射求助
     */
	public SimpleFuture sendHelp(IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("sendHelp", ApiImpl.METHOD_WRITE, false);
		// The parser is fixed to JsonSimpleParser, so callers supply only the callback.
		return request(api, NetworkEngine.ResponseParser.JsonSimpleParser, callbackImpl);
	}
	
	/***
	 * 获取好友列表
	 */
	public SimpleFuture getFriends(NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		// Unlike getPosition, this takes a NetworkEngine.ResponseParser rather than an
		// AsyncParser.
		ApiImpl api = buildApi("friend", ApiImpl.METHOD_READ, false);
		return request(api, parser, callbackImpl);
	}
}
