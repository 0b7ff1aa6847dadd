/*
 * Builds requests for the "pos" module, covering a user's track for one day, monthly footprints,
 * location uploads, idle, unlocate and error reports, and deleting a day, plus three calls to the
 * separate "share" module. Each method fills an ApiImpl and passes it with the parser and callback
 * to the inherited request method. Upload and report calls also read battery level and wifi status
 * through the inherited context when the request is built. One shared instance comes from
 * getInstance.
 */
package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.utils.DeviceUtils;
import com.alreza.locate.vo.UserLocation;

import java.util.TimeZone;

/**
 * 轨迹相关接口
 * 
 */

public class PosApi extends BaseApi {

	private static PosApi instance = null;

	/**
	 * Lazily creates the shared instance and keeps the first context passed.
	 */
	public static PosApi getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (PosApi.class) {
				if (instance == null) {
					instance = new PosApi(context);
				}
			}
			return instance;
		}
	}

	public PosApi(Context ctx) {
		super(ctx);
	}

	/**
	 * Public, unlike the buildApi helpers of the other api classes, with the module fixed to
	 * "pos"; the share methods below build their ApiImpl directly instead.
	 */
	public ApiImpl buildApi(String action, int method, boolean isSign) {
		return new ApiImpl("pos", action, method, isSign);
	}

	public SimpleFuture getOneDay(String id, String day, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("oneDay", ApiImpl.METHOD_READ, false);
		api.addParam("UID", id);
		api.addParam("Day", day);
		// 时区偏移，单位分钟
		api.addParam("ZT", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
		return request(api, parser, callbackImpl);
	}

	/***
	 * 微信分享信息
	 * @param ShareType   1 轨迹信息  2 体能信息
     */
	public SimpleFuture createShare(String shareTime, String msg, int ShareType, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		// Built directly with module "share" rather than through buildApi; getShareInfo and
		// updateShare do the same.
		ApiImpl api = new ApiImpl("share", "create", ApiImpl.METHOD_WRITE, false);
		api.addParam("Time", shareTime);
		api.addParam("Msg", msg);
		api.addParam("ShareType", ShareType);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 是否有微信分享信息
     */
	public SimpleFuture getShareInfo(AsyncParser parser, IRequestCallbackWrapper callbackImpl){
		ApiImpl api = new ApiImpl("share", "info", ApiImpl.METHOD_READ, false);
		return request(api, parser,callbackImpl);
	}

	/**
	 * 分享完成后 AddTime ： 分享成功时由调用方填写1，否则填写负值或者0, 填负值表示该次分享机会作废
     */
	public SimpleFuture updateShare(String shareId,int addTime, int action,NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl){
		ApiImpl api = new ApiImpl("share", "update", ApiImpl.METHOD_WRITE, false);
		api.addParam("ShareID", shareId);
		api.addParam("AddTime", addTime);
		api.addParam("Action", action);
		return request(api,parser,callbackImpl);
	}
	
	/***
	 * 获取轨迹MD放回byte[]
	 */
	public SimpleFuture getFootprint(String id, String year, String month, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		// Year and month are strings sent under "Year" and "Mon", with no format check here.
		ApiImpl api = buildApi("footprint", ApiImpl.METHOD_READ, false);
		api.addParam("UID", id);
		api.addParam("Year", year);
		api.addParam("Mon", month);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 
	 * @param nettype 1 wifi 2 2g 3 3g 4 4g 5 GPS
	 */
	public SimpleFuture uploadLocation(UserLocation location, int nettype, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("upload", ApiImpl.METHOD_WRITE, false);
		// Every field is read from location when the request is built, so a null location throws
		// before anything is sent.
		api.addParam("Lon", location.getLongitude());
		api.addParam("Lat", location.getLatitude());
		api.addParam("Radius", location.getRadius());
		api.addParam("Pro", location.getProvince());
		api.addParam("City", location.getCity());
		api.addParam("Dist", location.getDistrict());
		api.addParam("Str", location.getStreet());
		api.addParam("CY", location.getCy());
		api.addParam("FAddr", location.getFAddr());
		api.addParam("CT", location.getTime());
		api.addParam("Tag", nettype);
		api.addParam("Data", location.getData());
		// Wifi status and battery level come from the device through the inherited context, not
		// from the UserLocation.
		api.addParam("Wifi", DeviceUtils.getWifiStatus(context));
		// getDisplayName(false, SHORT) gives the short standard-time name in the default locale
		// even during daylight saving, unlike the numeric ZT offset sent by getOneDay.
		api.addParam("Zone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
		api.addParam("B", DeviceUtils.getBatteryLevel(context));
		return request(api, parser, callbackImpl);
	}

	public SimpleFuture reportIdle(int nettype, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("idle", ApiImpl.METHOD_WRITE, false);
		api.addParam("B", DeviceUtils.getBatteryLevel(context));// 摇屏手机才需要报告电量
		api.addParam("Tag", nettype);// 报告最后定位网络类型
		api.addParam("Wifi", DeviceUtils.getWifiStatus(context));
		return request(api, parser, callbackImpl);
	}

	/**
	 * 上报无法定位的原因 服务器生成 5112 数据
	 * @param Status 0 收到消耗，不报理由  1 有GPS没信号  2 没有GPS  3 没GPS授权4 关闭飞行模式  5 没打开wifi  6 没打开数据链接  7 没授权WIFI 
	 *               8 没授权读mac信息9设置不上报位置
	 * 
	 * @param Reason 需要填写接受指令收到的时间
	 */
	public SimpleFuture reportUnlocate(int nettype, int Status, String Reason, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("unlocate", ApiImpl.METHOD_WRITE, false);
		// Status and nettype are sent as ints without range checks; Reason is passed as the
		// caller's string.
		api.addParam("Status", Status);
		api.addParam("Reason", Reason);
		api.addParam("Tag", nettype);
		api.addParam("B", DeviceUtils.getBatteryLevel(context));
		return request(api, parser, callbackImpl);
	}

	/**
	 * 
	 * @param Tag 1:wifi 2:2g 3:3g 4:4g 5:gps 6:app
	 */
	public SimpleFuture reportError(UserLocation location, int Tag, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("err", ApiImpl.METHOD_WRITE, false);
		// Sends a subset of uploadLocation's fields: CY, FAddr, Data, Wifi and Zone are left out,
		// and the battery level is still added.
		api.addParam("Lon", location.getLongitude());
		api.addParam("Lat", location.getLatitude());
		api.addParam("Radius", location.getRadius());
		api.addParam("Pro", location.getProvince());
		api.addParam("City", location.getCity());
		api.addParam("Dist", location.getDistrict());
		api.addParam("Str", location.getStreet());
		api.addParam("CT", location.getTime());
		api.addParam("Tag", Tag);
		api.addParam("B", DeviceUtils.getBatteryLevel(context));
		return request(api, parser, callbackImpl);
	}

	/**
	 * 删除当日位置
	 */
	public SimpleFuture deleteOneDay(String Day, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("delOneDay", ApiImpl.METHOD_WRITE, false);
		// Day goes out unchanged, in whatever format the caller used.
		api.addParam("Day", Day);
		return request(api, parser, callbackImpl);
	}
}
