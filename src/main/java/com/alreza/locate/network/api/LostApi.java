/*
 * Builds requests for the "lost" module: listing posts since a given time, uploading an image and
 * committing a post. Each method fills an ApiImpl and passes it with the parser and callback to
 * the inherited request method. One shared instance comes from getInstance.
 */
package com.alreza.locate.network.api;

import android.content.Context;
import android.text.TextUtils;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.ApiImplLostImage;
import com.alreza.locate.network.core.NetworkEngine;

import java.net.URLEncoder;

/**
 * 贴吧相关接口
 * 
 */

public class LostApi extends BaseApi {

	private static LostApi instance = null;

	/**
	 * Same lazy double-checked pattern as the other api classes; the first call's context is the
	 * one kept.
	 */
	public static LostApi getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (LostApi.class) {
				if (instance == null)
					instance = new LostApi(context);
			}
			return instance;
		}
	}

	public LostApi(Context ctx) {
		super(ctx);
	}

	private ApiImpl buildApi(String action, int method, boolean isSign) {
		// Module is fixed to "lost"; every call here that uses this helper passes isSign false.
		return new ApiImpl("lost", action, method, isSign);
	}

	public SimpleFuture listLost(String time, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("list", ApiImpl.METHOD_READ, false);
		try {
			// A null or empty time becomes "", and anything else is URL-encoded as UTF-8, so "a b"
			// becomes "a+b". If encoding throws, the exception is swallowed and the unencoded
			// value is sent.
			time = TextUtils.isEmpty(time) ? "" : URLEncoder.encode(time, "utf-8");
		} catch (Exception e) {
		}
		api.addParam("Time", time);
		return request(api, parser, callbackImpl);
	}

	public SimpleFuture uploadImage(byte[] img, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		// Bypasses buildApi: ApiImplLostImage is built from "img" and the raw bytes, so the "lost"
		// module, method and sign settings of buildApi do not apply here.
		ApiImpl api = new ApiImplLostImage("img", img);
		return request(api, parser, callbackImpl);
	}

	public SimpleFuture commitLost(String Content, String Img, String Name, int Sex, String BD, String LAddr, String LTime, String Contact, String Phone, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		// All nine fields are added as given, with no checks; Img is a string, so an image
		// uploaded earlier must be referenced by whatever value that upload returned.
		ApiImpl api = buildApi("commit", ApiImpl.METHOD_WRITE, false);
		api.addParam("Content", Content);
		api.addParam("Img", Img);
		api.addParam("Name", Name);
		api.addParam("Sex", Sex);
		api.addParam("BD", BD);
		api.addParam("LAddr", LAddr);
		api.addParam("LTime", LTime);
		api.addParam("Contact", Contact);
		api.addParam("Phone", Phone);
		return request(api, parser, callbackImpl);
	}
}
