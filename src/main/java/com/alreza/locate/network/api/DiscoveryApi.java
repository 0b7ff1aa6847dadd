package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

/**
 * 发现页相关接口: banners, notices, guides, help pages and the map ad ("discovery" module).
 */
public class DiscoveryApi extends BaseApi {

	private static DiscoveryApi instance = null;

	public static DiscoveryApi getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (DiscoveryApi.class) {
				if (instance == null)
					instance = new DiscoveryApi(context);
			}
			return instance;
		}
	}

	public DiscoveryApi(Context ctx) {
		super(ctx);
	}

	private ApiImpl buildApi(String action, int method, boolean isSign) {
		return new ApiImpl("discovery", action, method, isSign);
	}

	/**
	 * @return Data (ImgUrl, Title, Url) and Stay, seconds per banner
	 */
	public SimpleFuture getBanners(AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		return request(buildApi("banners", ApiImpl.METHOD_READ, false), parser, callbackImpl);
	}

	/**
	 * 公告, newest first.
	 * @param Time "" for the first page, otherwise the LastTime of the previous page
	 * @return Data (Title, ImgUrl, Desc, ShareImg, Url) and LastTime
	 */
	public SimpleFuture getNotices(String Time, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("notices", ApiImpl.METHOD_READ, false);
		api.addParam("Time", Time);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 使用指南 / FAQ: Data (Title, Url)
	 */
	public SimpleFuture getGuides(AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		return request(buildApi("guides", ApiImpl.METHOD_READ, false), parser, callbackImpl);
	}

	/**
	 * 常见问题: Data (Title, Url)
	 */
	public SimpleFuture getHelps(AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		return request(buildApi("helps", ApiImpl.METHOD_READ, false), parser, callbackImpl);
	}

	/**
	 * 地图广告: STM (minutes between ads, 0 none), SAD, URI or Url, ImgUrl, HT (seconds shown)
	 */
	public SimpleFuture getAd(NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		return request(buildApi("ad", ApiImpl.METHOD_READ, false), parser, callbackImpl);
	}
}
