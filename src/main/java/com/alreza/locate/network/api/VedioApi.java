package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

/**
 * 视频/语音通话相关接口: calls with a device and call-time recharge ("vedio" module).
 */
public class VedioApi extends BaseApi {

	private static VedioApi instance = null;

	public static VedioApi getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (VedioApi.class) {
				if (instance == null)
					instance = new VedioApi(context);
			}
			return instance;
		}
	}

	public VedioApi(Context ctx) {
		super(ctx);
	}

	private ApiImpl buildApi(String action, int method, boolean isSign) {
		return new ApiImpl("vedio", action, method, isSign);
	}

	/**
	 * 通话充值套餐
	 */
	public SimpleFuture getPriceList(AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		return request(buildApi("priceList", ApiImpl.METHOD_READ, false), parser, callbackImpl);
	}

	/**
	 * @param Type     package type from the price list
	 * @param PayType  1 WeChat, 2 Alipay
	 * @param DeviceID device the call time is for
	 */
	public SimpleFuture createOrder(int Type, int PayType, String DeviceID, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("order", ApiImpl.METHOD_WRITE, false);
		api.addParam("Type", Type);
		api.addParam("PayType", PayType);
		api.addParam("DeviceID", DeviceID);
		return request(api, parser, callbackImpl);
	}

	public SimpleFuture payResult(String Order, int PayType, int Ret, String Desc, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("payResult", ApiImpl.METHOD_WRITE, false);
		api.addParam("Order", Order);
		api.addParam("PayType", PayType);
		api.addParam("Ret", Ret);
		api.addParam("Desc", Desc);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 开始通话
	 * @param Passive 1 answers a call the device started, 0 calls the device
	 * @param Video   1 video, 0 voice
	 * @return RID, the id of the call room
	 */
	public SimpleFuture startCall(int Passive, int Video, String DeviceID, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("call", ApiImpl.METHOD_WRITE, false);
		api.addParam("Passive", Passive);
		api.addParam("Video", Video);
		api.addParam("DeviceID", DeviceID);
		return request(api, parser, callbackImpl);
	}
}
