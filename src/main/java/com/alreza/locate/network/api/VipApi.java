package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

/**
 * 会员相关接口: VIP and ad-free packages, orders and payment results ("vip" module).
 */
public class VipApi extends BaseApi {

	private static VipApi instance = null;

	public static VipApi getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (VipApi.class) {
				if (instance == null)
					instance = new VipApi(context);
			}
			return instance;
		}
	}

	public VipApi(Context ctx) {
		super(ctx);
	}

	private ApiImpl buildApi(String action, int method, boolean isSign) {
		return new ApiImpl("vip", action, method, isSign);
	}

	/**
	 * @param IsAd 0 VIP packages, 1 ad-free packages
	 */
	public SimpleFuture getPriceList(int IsAd, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("priceList", ApiImpl.METHOD_READ, false);
		api.addParam("IsAd", IsAd);
		return request(api, parser, callbackImpl);
	}

	/**
	 * @param IsAd    1 ad-free order, 0 VIP order
	 * @param Type    package type from the price list
	 * @param PayType 1 WeChat, 2 Alipay
	 * @return the order (Order, Fee, Desc, PayType) handed to the payment
	 */
	public SimpleFuture createOrder(int IsAd, int Type, int PayType, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("order", ApiImpl.METHOD_WRITE, false);
		api.addParam("IsAd", IsAd);
		api.addParam("Type", Type);
		api.addParam("PayType", PayType);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 客户端支付结果
	 * @param Ret 1 paid, anything else not paid
	 * @return Status 1 while the VIP (or ad-free) status of the order's kind is active
	 */
	public SimpleFuture payResult(String Order, int PayType, int Ret, String Desc, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("payResult", ApiImpl.METHOD_WRITE, false);
		api.addParam("Order", Order);
		api.addParam("PayType", PayType);
		api.addParam("Ret", Ret);
		api.addParam("Desc", Desc);
		return request(api, parser, callbackImpl);
	}
}
