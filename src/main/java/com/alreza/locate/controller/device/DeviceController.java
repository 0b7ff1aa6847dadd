package com.alreza.locate.controller.device;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.StringParser;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.model.device.BloodList;
import com.alreza.locate.model.device.DeviceModel;
import com.alreza.locate.model.device.HeartList;
import com.alreza.locate.model.device.SleepDataModel;
import com.alreza.locate.model.vip.VIPPriceList;
import com.alreza.locate.network.api.DeviceApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;

import org.json.JSONObject;

/**
 * Wraps DeviceApi: binding a watch, commands and settings sent to it, its health records and its
 * recharge packages. deviceId is always the device's UID.
 */
public class DeviceController extends BaseController {

    private static DeviceController instance = null;
    private DeviceApi api;

    public static DeviceController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (DeviceController.class) {
            if (instance == null) {
                instance = new DeviceController(context.getApplicationContext());
            }
        }
        return instance;
    }

    private DeviceController(Context context) {
        super(context);
        api = DeviceApi.getInstance(context);
    }

    /**
     * Binds the device with this IMEI into the group; the result is the bound device.
     */
    public SimpleFuture bindDevice(String gid, String imei, String name, IApiCallback<DeviceModel> cb) {
        return api.bind(gid, imei, name, new JsonClassParser<DeviceModel>(DeviceModel.class), new RequestCallbackBridge<DeviceModel>(cb));
    }

    /**
     * The device's settings as the server holds them.
     */
    public SimpleFuture getDeviceInfo(String deviceId, IApiCallback<DeviceModel> cb) {
        return api.info(deviceId, new JsonClassParser<DeviceModel>(DeviceModel.class), new RequestCallbackBridge<DeviceModel>(cb));
    }

    /**
     * Asks the device to call back so its surroundings can be heard.
     */
    public SimpleFuture startListen(String deviceId, IApiCallback<String> cb) {
        return api.listen(deviceId, new StringParser(), new RequestCallbackBridge<String>(cb));
    }

    /**
     * @param time 0 for the newest page, otherwise the time (s) of the record to continue from
     */
    public SimpleFuture getBloodList(String deviceId, long time, IApiCallback<BloodList> cb) {
        return api.getBloodList(deviceId, time, new JsonClassParser<BloodList>(BloodList.class), new RequestCallbackBridge<BloodList>(cb));
    }

    public SimpleFuture getHeartList(String deviceId, long time, IApiCallback<HeartList> cb) {
        return api.getHeartList(deviceId, time, new JsonClassParser<HeartList>(HeartList.class), new RequestCallbackBridge<HeartList>(cb));
    }

    public SimpleFuture requestBloodMeasure(String deviceId, IApiCallback<String> cb) {
        return api.measureBlood(deviceId, new StringParser(), new RequestCallbackBridge<String>(cb));
    }

    public SimpleFuture requestHeartMeasure(String deviceId, int type, IApiCallback<JSONObject> cb) {
        return api.measureHeart(deviceId, type, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    public SimpleFuture getSleepData(String deviceId, IApiCallback<SleepDataModel> cb) {
        return api.getSleep(deviceId, new JsonClassParser<SleepDataModel>(SleepDataModel.class), new RequestCallbackBridge<SleepDataModel>(cb));
    }

    /**
     * @param alarms every alarm as "HH:mm-A-R[-ddddddd]", joined by ","
     */
    public SimpleFuture setAlarms(String deviceId, String alarms, IApiCallback<String> cb) {
        return api.setClock(deviceId, alarms, new StringParser(), new RequestCallbackBridge<String>(cb));
    }

    /**
     * @param times every silent period as "HH:mm-HH:mm-X-ddddddd", joined by ","
     */
    public SimpleFuture setSilenceTimes(String deviceId, String times, IApiCallback<JSONObject> cb) {
        return api.setSilence(deviceId, times, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * @param time "HH:mm-HH:mm", or "" to clear it
     */
    public SimpleFuture setSleepTime(String deviceId, String time, IApiCallback<JSONObject> cb) {
        return api.setSleepTime(deviceId, time, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * @param wifi "ssid,password"
     */
    public SimpleFuture setWifi(String deviceId, String wifi, IApiCallback<JSONObject> cb) {
        return api.setWifi(deviceId, wifi, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    public SimpleFuture getPriceList(String deviceId, IApiCallback<VIPPriceList> cb) {
        return api.getPriceList(deviceId, new JsonClassParser<VIPPriceList>(VIPPriceList.class), new RequestCallbackBridge<VIPPriceList>(cb));
    }

    /**
     * @param type    package type from the price list
     * @param payType 1 WeChat, 2 Alipay
     */
    public SimpleFuture createOrder(String deviceId, int type, int payType, IApiCallback<JSONObject> cb) {
        return api.createOrder(deviceId, type, payType, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * Tells the server what the payment app reported (ret 1 = paid). cb may be null.
     */
    public SimpleFuture reportPayResult(String order, int payWay, int ret, String tip, IApiCallback<JSONObject> cb) {
        return api.payResult(order, payWay, ret, tip, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }
}
