/*
 * Builds requests for the "system" module: version checks, feedback, action lists, base-station
 * location marks and feedback replies. Each method fills an ApiImpl through buildApi and passes it
 * with the parser and callback to the inherited request method. Every request in this class is
 * built with isSign true, unlike most other api classes. Device details are gathered through the
 * inherited context when feedback is sent.
 */
package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.AppRecord;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.utils.DeviceUtils;

import org.json.JSONArray;

/**
 * 系统相关接口
 * 
 */

public class SystemApi extends BaseApi {

	private static SystemApi instance = null;

	/**
	 * Same lazy double-checked pattern; the first context passed is the one kept.
	 */
	public static SystemApi getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (SystemApi.class) {
				if (instance == null)
					instance = new SystemApi(context);
			}
			return instance;
		}
	}

	public SystemApi(Context ctx) {
		super(ctx);
	}

	private ApiImpl buildApi(String action, int method, boolean isSign) {
		// Module is fixed to "system"; every caller in this class passes true for isSign.
		return new ApiImpl("system", action, method, isSign);
	}

	public SimpleFuture checkVersion(String clientVer, String device, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("checkVersion", ApiImpl.METHOD_WRITE, true);
		api.addParam("ClientVer", clientVer);
		api.addParam("Device", device);
		// AppRecord.productType is sent as "P", the same way RedPackApi.payRedPack sends it.
		api.addParam("P",AppRecord.productType);
		return request(api, parser, callbackImpl);
	}

	public SimpleFuture sendAdvice(String con, String contact, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("advice", ApiImpl.METHOD_WRITE, true);
		api.addParam("Con", con);
		api.addParam("Contact", contact);
		// Device id, manufacturer, OS version and app version are gathered when the request is
		// built, so callers supply only the text and the contact.
		api.addParam("MID", DeviceUtils.getDeviceId(context));
		api.addParam("FAC", DeviceUtils.getManufacturer());
		api.addParam("OS", DeviceUtils.getOsVersion());
		api.addParam("ClientVer", DeviceUtils.getVersionName(context));
		return request(api, parser, callbackImpl);
	}

	public SimpleFuture checkWristVersion(String clientVer, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		// Sends only the client version, without the device or "P" fields that checkVersion adds.
		ApiImpl api = buildApi("checkWristVersion", ApiImpl.METHOD_WRITE, true);
		api.addParam("ClientVer", clientVer);
		return request(api, parser, callbackImpl);
	}

	/***
	 * 上传动作信息 ActList每一项都是一个json对象，使用下列属性（注意大小写） ActCat：动作分类：1 没有佩戴 2看电视 3 坐姿 4 站立 5 平躺 6 走楼梯 7 睡眠 8静止 9走路 10跑步 11 坐车 12电梯 13 打球 10陀螺仪x轴变化 11陀螺仪y轴变化 12陀螺仪z轴变化 13x轴标准方差 14y轴标准方差 15z轴标准方差 16x轴频谱能量 17y轴频谱能量 18z轴频谱能量 19 xz压力 20xz水平夹角
     */
	public SimpleFuture uploadActionList(JSONArray actionListJson, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("actList", ApiImpl.METHOD_WRITE, true);
		// The JSONArray is added whole; its entries are not checked here.
		api.addParam("ActList", actionListJson);
		return request(api, parser, callbackImpl);
	}

	/**
	 * 提交基站定位标记 将手机当前定位并，结合BSCellName来标记
	 * @param type 0 erro 1 ok
	 * @param News 0 显示轨迹页面 ；非0 跳转到新闻列表第N项 （程序组确定跳转对象）
	 * @param Title 消息标题
	 * @param Url   消息链接
     */
	public SimpleFuture submitBsLoc(String uno, int type, int News,String Title, String Url,
							 NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
		ApiImpl api = buildApi("bsloc", ApiImpl.METHOD_WRITE, true);
		// All five fields are passed through unchanged; type and News are not range-checked.
		api.addParam("UNO", uno);
		api.addParam("Type", type);
		api.addParam("News", News);
		api.addParam("Title",Title);
		api.addParam("Url",Url);
		return request(api, parser, callbackImpl);
	}

	/** 获取意见反馈回复 */
	public SimpleFuture getAdviceList(AsyncParser parser, IRequestCallbackWrapper callbackImpl){
		// A signed read with no parameters; replies arrive through the AsyncParser and callback.
		ApiImpl api = buildApi("adviceList", ApiImpl.METHOD_READ,true);
		return request(api,parser,callbackImpl);
	}
}
