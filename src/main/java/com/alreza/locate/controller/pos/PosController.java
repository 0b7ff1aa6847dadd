/*
 * Decides when and how the device's own location fixes are sent to the server, and wraps the other
 * position and share requests. reportLocation filters each fix and stores it in posCache, then
 * picks a full upload, an error report, an idle keep-alive or nothing. The upload callbacks write
 * back the last upload time, the last upload location and the success flag, which the next
 * reportLocation reads. Listener sets let observers hear of position changes, and one shared
 * instance is built from the first context given.
 */
package com.alreza.locate.controller.pos;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.controller.user.UserController;
import com.alreza.locate.db.model.Pos;
import com.alreza.locate.network.api.PosApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;
import com.alreza.locate.utils.GeoUtils;
import com.alreza.locate.utils.KeyedIndex;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.vo.PosOneDayInfo;
import com.alreza.locate.vo.ShareModel;
import com.alreza.locate.vo.UserLocation;

import org.json.JSONObject;

public class PosController extends BaseController {

    private static PosController instance = null;
    private KeyedIndex<Pos> friendIdIndex = new KeyedIndex<Pos>(new KeyedIndex.KeyExtractor<Pos>("friendId") {
        @Override
        public String getKey(Pos p) {
            return p.getFriendId();
        }
    });
    /**
     * Time of the last idle upload started by reportLocation; together with minUploadInterval it
     * spaces idle keep-alives at least 118000 ms apart.
     */
    private long lastIdleTime = 0;
    /**
     * Milliseconds, 118 * 1000 = 118000; being public and static, any code may change the idle
     * spacing used by the shared instance.
     */
    public static int minUploadInterval = 118 * 1000;
    public static boolean enabled = false;
    /**
     * Written by the upload, error and idle callbacks; while false, reportLocation skips the
     * distance test and sends the fix through selectUploadMethod.
     */
    public static boolean lastUploadSuccess = false;
    /**
     * Set only when a fix passes the 58-second radius filter, so a run of rejected wide fixes does
     * not push the window forward.
     */
    public static long lastCheckTime = 0;
    private PosApi posApi;
    private LocationListenerSet locationListeners;
    private PosListenerSet posListeners;
    private UserController userController;

    /**
     * Double-checked lazy singleton: later calls return the first instance whatever context they
     * pass.
     */
    public static PosController getInstance(Context context) {
        if (instance != null) return instance;
        else {
            synchronized (PosController.class) {
                if (instance == null) {
                    instance = new PosController(context);
                }
            }
            return instance;
        }
    }

    /**
     * Private so instances come only from getInstance; the user controller is bound to the
     * application context rather than to the caller's context.
     */
    private PosController(Context context) {
        super(context);
        posApi = PosApi.getInstance(this.context);
        locationListeners = new LocationListenerSet();
        posListeners = new PosListenerSet();
        userController = UserController.getInstance(context.getApplicationContext());
    }


    public void addLocationListener(OwnLocationListener listener) {
        if (locationListeners != null)
            locationListeners.addObserver(listener);
    }

    public void removeLocationListener(OwnLocationListener listener) {
        if (locationListeners != null)
            locationListeners.removeObserver(listener);
    }


    public void addPosListener(PosListener listener) {
        if (posListeners != null) {
            posListeners.addObserver(listener);
        }
    }

    public void removePosListener(PosListener listener) {
        if (posListeners != null) {
            posListeners.removeObserver(listener);
        }
    }


    /**
     * Flags the position cache as changed and then tells every registered PosListener, so
     * observers reload.
     */
    public void reset() {
        posCache.setPosChanged(true);
        posListeners.notifyObservers();
    }


    /**
     * These request methods only forward to PosApi: JsonClassParser maps the reply into the named
     * class, JsonSimpleParser yields a raw JSONObject, and RequestCallbackBridge passes the result
     * on to the caller's callback.
     */
    public SimpleFuture fetchOneDayInfo(String id, String day, IApiCallback<PosOneDayInfo> cb) {
        return posApi.getOneDay(id, day, new JsonClassParser<PosOneDayInfo>(PosOneDayInfo.class), new RequestCallbackBridge<PosOneDayInfo>(cb));
    }

    public SimpleFuture fetchMonthlyPos(String id, String year, String month, IApiCallback<JSONObject> cb) {
        return posApi.getFootprint(id, year, month, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }


    public SimpleFuture sharePos(String shareTime, String msg, int shareType, IApiCallback<JSONObject> cb) {
        return posApi.createShare(shareTime, msg, shareType, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }


    public SimpleFuture fetchShareList(IApiCallback<ShareModel.ShareList> cb) {
        return posApi.getShareInfo(new JsonClassParser<ShareModel.ShareList>(ShareModel.ShareList.class), new RequestCallbackBridge<ShareModel.ShareList>(cb));
    }


    public SimpleFuture updateShare(String shareId, int addTime, int action, IApiCallback<JSONObject> cb) {
        return posApi.updateShare(shareId, addTime, action, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }


    public SimpleFuture deleteOneDay(String day, IApiCallback<JSONObject> cb) {
        return posApi.deleteOneDay(day, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }


    /**
     * Sends a full fix; the bridge subclass updates the shared upload state before the base
     * callback handling runs.
     */
    public SimpleFuture uploadLocation(int netType, UserLocation utl, IApiCallback<JSONObject> cb) {
        return posApi.uploadLocation(utl, netType, NetworkEngine.ResponseParser.JsonSimpleParser,
                new RequestCallbackBridge<JSONObject>(cb) {
                    @Override
                    public void onCompleted(Exception exception, AsyncHttpResponse response, int code, JSONObject jsonObject, String ctrl, String act) {
                        handleResult(exception, response, code, jsonObject, ctrl, act);
                    }

                    public void handleResult(Exception exception, AsyncHttpResponse response, int code, JSONObject jsonObject, String ctrl, String act) {
                        // Only code 0 counts as success; the upload time and location recorded
                        // here are what reportLocation and selectUploadMethod measure the next fix
                        // against.
                        if (code == 0) {
                            Logger.debug("PosController", "upload success");
                            //计算下次check开始的时间
                            posCache.setLastUploadTime(System.currentTimeMillis());
                            //新的位置缓存起来
                            posCache.setLastUploadLocation(utl);
                            setUploadSuccess(true);
                        }
                        // Forwarded after the state update, so the base handling runs with the
                        // cache already holding the new upload time and location.
                        super.onCompleted(exception, response, code, jsonObject, ctrl, act);
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse response, int statusCode, String msg, String ctrl, String act) {
                        Logger.debug("PosController", String.format("upload failed %s, %d", msg, statusCode));
                        // A failed upload clears the flag, which makes the next reportLocation
                        // send its fix without the distance check.
                        setUploadSuccess(false);
                        super.onFailure(e, response, statusCode, msg, ctrl, act);
                    }
                });
    }

    /**
     * Overwrites the cached fix under the current cache key and uploads it with no callback, so
     * the upload time, the last upload location and the success flag stay unchanged whatever the
     * server answers.
     */
    public SimpleFuture cacheLocation(int netType, UserLocation utl, IApiCallback<JSONObject> cb) {
        posCache.putLocation(posCache.getCacheKey(), utl);
        return posApi.uploadLocation(utl, netType, NetworkEngine.ResponseParser.JsonSimpleParser, null);
    }

    /**
     * Same bookkeeping as uploadLocation, but through the error report request that
     * selectUploadMethod picks for implausibly fast moves.
     */
    public SimpleFuture reportErrorLocation(int netType, UserLocation utl, IApiCallback<JSONObject> cb) {
        return posApi.reportError(utl, netType, NetworkEngine.ResponseParser.JsonSimpleParser,
                new RequestCallbackBridge<JSONObject>(cb) {
                    @Override
                    public void onCompleted(Exception exception, AsyncHttpResponse response, int code, JSONObject jsonObject, String ctrl, String act) {
                        handleResult(exception, response, code, jsonObject, ctrl, act);
                    }

                    public void handleResult(Exception exception, AsyncHttpResponse response, int code, JSONObject jsonObject, String ctrl, String act) {
                        if (code == 0) {
                            Logger.debug("PosController", "err success");
                            //计算下次check开始的时间
                            posCache.setLastUploadTime(System.currentTimeMillis());
                            //新的位置缓存起来
                            posCache.setLastUploadLocation(utl);
                            setUploadSuccess(true);
                        }
                        super.onCompleted(exception, response, code, jsonObject, ctrl, act);
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse response, int statusCode, String msg, String ctrl, String act) {
                        Logger.debug("PosController", String.format("upload failed %s, %d", msg, statusCode));
                        setUploadSuccess(false);
                        super.onFailure(e, response, statusCode, msg, ctrl, act);
                    }
                });
    }

    public SimpleFuture reportState(int netType, int state, String reason, IApiCallback<JSONObject> cb) {
        return posApi.reportUnlocate(netType, state, reason, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }


    /**
     * The idle request sends only netType, not utl, yet a success still records utl as the last
     * upload location.
     */
    public SimpleFuture uploadIdleLocation(int netType, UserLocation utl, IApiCallback<JSONObject> cb) {
        return posApi.reportIdle(netType, NetworkEngine.ResponseParser.JsonSimpleParser,
                new RequestCallbackBridge<JSONObject>(cb) {
                    @Override
                    public void onCompleted(Exception exception, AsyncHttpResponse response, int code, JSONObject jsonObject, String ctrl, String act) {
                        handleResult(exception, response, code, jsonObject, ctrl, act);
                    }

                    public void handleResult(Exception exception, AsyncHttpResponse response, int code, JSONObject jsonObject, String ctrl, String act) {
                        if (code == 0) {
                            Logger.debug("PosController", "idle success");
                            setUploadSuccess(true);
                            posCache.setLastUploadTime(System.currentTimeMillis());
                            //新的位置缓存起来，因为上传成功了
                            posCache.setLastUploadLocation(utl);
                        }
                        super.onCompleted(exception, response, code, jsonObject, ctrl, act);
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse response, int statusCode, String msg, String ctrl, String act) {
                        Logger.debug("PosController", String.format("idle failed %s, %d", msg, statusCode));
                        setUploadSuccess(false);
                        super.onFailure(e, response, statusCode, msg, ctrl, act);
                    }
                });
    }

    /**
     * Synchronized so that concurrent fixes cannot interleave the last-time check and the cache
     * writes; returns null whenever nothing is sent. Example after a successful upload: a fix 30
     * units away, 5 minutes after the last upload and 2.5 minutes after the last idle, sends an
     * idle report (300000 < 1200000, 150000 >= 118000); the same fix 25 minutes after the last
     * upload sends a full upload instead.
     */
    public synchronized SimpleFuture reportLocation(int netType, UserLocation utl, IApiCallback<JSONObject> cb) {
        // Drops fixes older than the newest one seen; a locTime of 0 skips this test and then also
        // sets the stored last time to 0.
        if (utl.getLocTime() != 0 && utl.getLocTime() < posCache.getLastLocTime()) {
            return null;
        }
        posCache.setLastLocTime(utl.getLocTime());
        // 直接覆盖内存缓存
        posCache.putLocation(posCache.getCacheKey(), utl);
        userController.updateState(2);
        // 58秒内定位半径大于100的点先不报
        if (System.currentTimeMillis() - lastCheckTime < 58 * 1000) {
            // Within 58 s of the last accepted check, a fix with a radius above 100 is cached but
            // not sent; after 58 s, a fix of any radius goes on.
            if (utl.getRadius() > 100) {
                return null;
            }
        }
        lastCheckTime = System.currentTimeMillis();
        // A zero last upload latitude is treated as having no stored upload location, so the fix
        // is sent just as after a failure.
        if (lastUploadSuccess && posCache.getLastUploadLatitude() != 0) {
            double distance = GeoUtils.distance(posCache.getLastUploadLocation(), utl);
            // A fix 50 or more units from the last uploaded point counts as a move.
            if (distance >= 50) {
                Logger.info("PosController", "两点间距离：" + distance + "，距离范围：" + 50.0);
                return selectUploadMethod(netType, utl, cb);
            } else {
                Logger.debug("PosController", "the position has no changed");
                //如果超过20分钟，则上传一个点保持在线
                if ((System.currentTimeMillis() - posCache.getLastUploadTime()) > 1200000) {
                    Logger.debug("PosController", "idle interval to long");
                    return uploadLocation(netType, utl, cb);
                }
                // 如果距离上一次idle时间间隔超过2min，则上传一个idle的点，保持在线
                else if (System.currentTimeMillis() - lastIdleTime >= minUploadInterval) {
                    // Stamped when the request is made, not when it succeeds.
                    lastIdleTime = System.currentTimeMillis();
                    return uploadIdleLocation(netType, utl, cb);
                }
            }
        } else {
            // 第一次check，或者上传失败，则必须直接上传
            return selectUploadMethod(netType, utl, cb);
        }
        // Reached when the point has not moved and neither the 20-minute limit nor the idle
        // interval has run out.
        return null;
    }

    private void setUploadSuccess(boolean uploadSuccess) {
        lastUploadSuccess = uploadSuccess;
    }

    /**
     * Splits sends by apparent speed: the distance divided by the milliseconds since the last
     * upload, times 10, above 1 goes to reportErrorLocation. Example: 200 units in 1000 ms gives
     * 0.2 * 10 = 2, an error report; 50 units in 60000 ms gives about 0.0083, a normal upload.
     * With double division, zero elapsed time gives Infinity (an error report) for a nonzero
     * distance and NaN (a normal upload) for zero distance.
     */
    public SimpleFuture selectUploadMethod(int netType, UserLocation utl, IApiCallback<JSONObject> cb) {
        SimpleFuture resp;
        // With no stored upload location there is nothing to measure speed against, so the fix is
        // uploaded normally.
        if (posCache.getLastUploadLatitude() == 0) {
            resp = uploadLocation(netType, utl, cb);
        } else {
            double distance = GeoUtils.distance(posCache.getLastUploadLocation(), utl);
            if ((distance / (System.currentTimeMillis() - posCache.getLastUploadTime())) * 10 > 1) {
                resp = reportErrorLocation(netType, utl, cb);
            } else {
                resp = uploadLocation(netType, utl, cb);
            }
        }
        return resp;
    }
}
