package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

/**
 * 电子围栏(安全区域)相关接口: a group's geofences, each a circle (Lat, Lon, Radius in metres)
 * with a name ("fence" module).
 */
public class FenceApi extends BaseApi {

	private static FenceApi instance = null;

	public static FenceApi getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (FenceApi.class) {
				if (instance == null)
					instance = new FenceApi(context);
			}
			return instance;
		}
	}

	public FenceApi(Context ctx) {
		super(ctx);
	}

	private ApiImpl buildApi(String action, int method, boolean isSign) {
		return new ApiImpl("fence", action, method, isSign);
	}

	/**
	 * 围栏列表: Data = the group's fences (FenceID, Name, Lat, Lon, Radius).
	 */
	public SimpleFuture list(String GID, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("list", ApiImpl.METHOD_READ, false);
		api.addParam("GID", GID);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 添加/修改围栏: an empty FenceID adds a fence, otherwise that fence is changed.
	 * @return the fence as saved (with its FenceID)
	 */
	public SimpleFuture set(String GID, String FenceID, String Name, double Lat, double Lon, int Radius, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("set", ApiImpl.METHOD_WRITE, false);
		api.addParam("GID", GID);
		api.addParam("FenceID", FenceID);
		api.addParam("Name", Name);
		api.addParam("Lat", Lat);
		api.addParam("Lon", Lon);
		api.addParam("Radius", Radius);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 删除围栏
	 */
	public SimpleFuture del(String GID, String FenceID, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("del", ApiImpl.METHOD_WRITE, false);
		api.addParam("GID", GID);
		api.addParam("FenceID", FenceID);
		return request(api, parser, callbackImpl);
	}
}
