package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

/**
 * 设备(手表/手环)相关接口: binding, commands and settings sent to a device, its health records and
 * the device's own recharge packages ("device" module). DeviceID is the device's UID.
 */
public class DeviceApi extends BaseApi {

	private static DeviceApi instance = null;

	public static DeviceApi getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (DeviceApi.class) {
				if (instance == null)
					instance = new DeviceApi(context);
			}
			return instance;
		}
	}

	public DeviceApi(Context ctx) {
		super(ctx);
	}

	private ApiImpl buildApi(String action, int method, boolean isSign) {
		return new ApiImpl("device", action, method, isSign);
	}

	/**
	 * 绑定设备到群组
	 * @param Name name given to the device, empty keeps its own
	 * @return the device (DeviceModel fields)
	 */
	public SimpleFuture bind(String GID, String IMEI, String Name, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("bind", ApiImpl.METHOD_WRITE, false);
		api.addParam("GID", GID);
		api.addParam("IMEI", IMEI);
		api.addParam("Name", Name);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 设备信息: the device's settings (DeviceModel fields).
	 */
	public SimpleFuture info(String DeviceID, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("info", ApiImpl.METHOD_READ, false);
		api.addParam("DeviceID", DeviceID);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 远程监听: the device calls back so its surroundings can be heard.
	 */
	public SimpleFuture listen(String DeviceID, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("listen", ApiImpl.METHOD_WRITE, false);
		api.addParam("DeviceID", DeviceID);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 血压记录, 20 per page, newest first.
	 * @param Time 0 for the newest page, otherwise records measured before this time (seconds)
	 */
	public SimpleFuture getBloodList(String DeviceID, long Time, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("bloodList", ApiImpl.METHOD_READ, false);
		api.addParam("DeviceID", DeviceID);
		api.addParam("Time", Time);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 心率记录, paged like getBloodList.
	 */
	public SimpleFuture getHeartList(String DeviceID, long Time, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("heartList", ApiImpl.METHOD_READ, false);
		api.addParam("DeviceID", DeviceID);
		api.addParam("Time", Time);
		return request(api, parser, callbackImpl);
	}

	public SimpleFuture measureBlood(String DeviceID, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("measureBlood", ApiImpl.METHOD_WRITE, false);
		api.addParam("DeviceID", DeviceID);
		return request(api, parser, callbackImpl);
	}

	/**
	 * @param Type 1 heart rate
	 */
	public SimpleFuture measureHeart(String DeviceID, int Type, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("measureHeart", ApiImpl.METHOD_WRITE, false);
		api.addParam("DeviceID", DeviceID);
		api.addParam("Type", Type);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 睡眠数据: Data = the last 7 days (today first), SleepT = the sleep time setting.
	 */
	public SimpleFuture getSleep(String DeviceID, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("sleep", ApiImpl.METHOD_READ, false);
		api.addParam("DeviceID", DeviceID);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 闹钟 "HH:mm-A-R[-ddddddd]" joined by ","; "" clears them.
	 */
	public SimpleFuture setClock(String DeviceID, String Clock, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("setClock", ApiImpl.METHOD_WRITE, false);
		api.addParam("DeviceID", DeviceID);
		api.addParam("Clock", Clock);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 免打扰时段 "HH:mm-HH:mm-X-ddddddd" joined by ",".
	 */
	public SimpleFuture setSilence(String DeviceID, String ST2, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("setSilence", ApiImpl.METHOD_WRITE, false);
		api.addParam("DeviceID", DeviceID);
		api.addParam("ST2", ST2);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 睡眠时段 "HH:mm-HH:mm", "" clears it.
	 */
	public SimpleFuture setSleepTime(String DeviceID, String SleepT, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("setSleepT", ApiImpl.METHOD_WRITE, false);
		api.addParam("DeviceID", DeviceID);
		api.addParam("SleepT", SleepT);
		return request(api, parser, callbackImpl);
	}

	/**
	 * @param Wifi "ssid,password"
	 */
	public SimpleFuture setWifi(String DeviceID, String Wifi, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("setWifi", ApiImpl.METHOD_WRITE, false);
		api.addParam("DeviceID", DeviceID);
		api.addParam("Wifi", Wifi);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 设备充值套餐
	 */
	public SimpleFuture getPriceList(String DeviceID, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("priceList", ApiImpl.METHOD_READ, false);
		api.addParam("DeviceID", DeviceID);
		return request(api, parser, callbackImpl);
	}

	/**
	 * @param Type    package type from the price list
	 * @param PayType 1 WeChat, 2 Alipay
	 * @return the order (Order, Fee, Desc, PayType) handed to the payment
	 */
	public SimpleFuture createOrder(String DeviceID, int Type, int PayType, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("order", ApiImpl.METHOD_WRITE, false);
		api.addParam("DeviceID", DeviceID);
		api.addParam("Type", Type);
		api.addParam("PayType", PayType);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 客户端支付结果
	 * @param Ret 1 paid, anything else not paid
	 * @return Status 1 when the order counts as paid on the server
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
