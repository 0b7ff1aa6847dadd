/*
 * Builds requests for the "redpack" module: listing gifts that can be sent, paying, reporting a
 * payment result, listing past gifts and the drawback call. Each method fills an ApiImpl and
 * passes it with the parser and callback to the inherited request method. Every request here is
 * built with isSign false. A shared instance comes from getInstance.
 */
package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.AppRecord;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

public class RedPackApi extends BaseApi {

	private static RedPackApi instance = null;

	public RedPackApi(Context ctx) {
		super(ctx);
	}

	/**
	 * Checks without a lock, then locks and checks again; the first context passed is the one
	 * kept.
	 */
	public static RedPackApi getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (RedPackApi.class) {
				if (instance == null) {
					instance = new RedPackApi(context);
				}
			}
			return instance;
		}
	}

	/**
	 * Takes no isSign argument, so every redpack request is built unsigned.
	 */
	private ApiImpl buildApi(String action, int method) {
		return new ApiImpl("redpack", action, method, false);
	}

	/**
	 * 获取可以发送礼品
     */
	public SimpleFuture scanRedPacks(NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl){
		ApiImpl api = buildApi("sc", ApiImpl.METHOD_READ);
		return request(api,parser, callbackImpl);
	}

	/**
	 * 发送礼品
	 * @param pType 99aliclient; 98 wechat; 100 alitest; 101 wx(默认); 102 ali; 103 其他,
	 */
	public SimpleFuture payRedPack(String Obj, float OFee,
								int pType, String Msg,
								NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl){
		ApiImpl api = buildApi("pay", ApiImpl.METHOD_WRITE);
		api.addParam("Obj", Obj);
		// OFee is a float added as is; no rounding or currency conversion happens here.
		api.addParam("OFee",OFee);
		api.addParam("Msg", Msg);
		api.addParam("PType",pType);
		// 产品类型
		api.addParam("P",AppRecord.productType);
		return request(api,parser,callbackImpl);
	}

	/***
	 * 支付结果回调
	 * @param PType 反馈支付渠道时候  99aliclient , 98 wechat, 100 alitest, 101 wx, 102 ali, 103
	 * @param Ret 支付状态
	 * @param Desc 支付时服务器的反馈不包含礼物系统处理结构
	 */
	public SimpleFuture payResult(String BNO,int PType,int Ret,String Desc,
			  					AsyncParser parser, IRequestCallbackWrapper callbackImpl){
		// Takes an AsyncParser, unlike payRedPack; BNO, PType, Ret and Desc are passed through
		// unchanged.
		ApiImpl api = buildApi("payResult", ApiImpl.METHOD_WRITE);
		api.addParam("BNO", BNO);
		api.addParam("PType",PType);
		api.addParam("Ret",Ret);
		api.addParam("Desc", Desc);
		return request(api, parser, callbackImpl);
	}
	
	/**
	 * 历史礼品列表
     */
	public SimpleFuture getRecords(long Time, AsyncParser parser, IRequestCallbackWrapper callbackImpl){
		ApiImpl api = buildApi("records", ApiImpl.METHOD_READ);
		// Time is a long; the units are not converted here.
		api.addParam("Time",Time);
		return request(api,parser,callbackImpl);
	}

	/**
	 * 微信回调时候，手机上调用一次，由服务器取出关联数据。
	 */
	public SimpleFuture drawback(String id, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl){
		ApiImpl api = buildApi("drawback",ApiImpl.METHOD_WRITE);
		// The id goes under the key "_id", unlike the capitalised keys elsewhere.
		api.addParam("_id",id);
		return request(api,parser,callbackImpl);
	}
}
