/*
 * Wraps each friend-group server call in a method that builds an ApiImpl for the "group" module
 * with an action name, a read or write method and an isSign flag. Each method adds its arguments
 * as named parameters and passes the ApiImpl, the caller's parser and the callback to the
 * inherited request method, returning its SimpleFuture. A single shared instance is created on
 * demand by getInstance. Results arrive only through the parser and callback, never as a return
 * value here.
 */
package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

import org.json.JSONArray;

/**
 * 好友相关接口
 */

public class GroupApi extends BaseApi {

    /**
     * Set on the first getInstance call and kept afterwards, together with whichever context that
     * first call passed.
     */
    private static GroupApi instance = null;

    /**
     * Checks the field without a lock first, then locks on the class and checks again, so two
     * threads racing on the first call still create one instance; later calls return it and ignore
     * their ctx argument.
     */
    public static GroupApi getInstance(Context ctx) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (GroupApi.class) {
                if (instance == null) {
                    instance = new GroupApi(ctx);
                }
            }
            return instance;
        }
    }

    /**
     * The constructor is public, so callers can still create separate instances that do not share
     * the cached one.
     */
    public GroupApi(Context ctx) {
        super(ctx);
    }

    /**
     * Every group request is built here with the module fixed to "group"; method selects
     * ApiImpl.METHOD_READ or METHOD_WRITE, and isSign is forwarded unchanged.
     */
    private ApiImpl buildApi(String action, int method, boolean isSign) {
        return new ApiImpl("group", action, method, isSign);
    }

    /**
     * @param gName         群名称
     * @return Gid 组id
     */
    public SimpleFuture createGroup(String gName, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        // Only the group name is sent; the new group id reaches the caller through the parser and
        // callback, not through this return value.
        ApiImpl api = buildApi("create", ApiImpl.METHOD_WRITE, false);
        api.addParam("GName", gName);
        return request(api, parser, callbackImpl);
    }

    public SimpleFuture removeGroup(String GID, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("remove", ApiImpl.METHOD_WRITE, false);
        api.addParam("GID", GID);
        return request(api, parser, callbackImpl);
    }

    /***
     *
     * @param GID          组id
     * @param Date         用户当前登陆时间
     * @param Sign         调用方用组成员密码，对字符串"GNo+UNo+Date"，做HMACSHA1计算，得到的二进制数据，再做base64编码后得到。其中+号表示字符串的连接
     */
    public SimpleFuture joinGroup(String GID, long Date, String Sign, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        // No signing is done here: Date and Sign are sent exactly as the caller supplies them, and
        // the request itself is built with isSign false.
        ApiImpl api = buildApi("join", ApiImpl.METHOD_WRITE, false);
        api.addParam("GID", GID);
        api.addParam("Date", Date);
        api.addParam("Sign", Sign);
        return request(api, parser, callbackImpl);
    }

    public SimpleFuture inviteMember(String GID, String uid, long date, String sign,NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        // Same parameters as joinGroup plus the invited UID; date and sign also arrive precomputed
        // from the caller.
        ApiImpl api = buildApi("invite", ApiImpl.METHOD_WRITE, false);
        api.addParam("GID", GID);
        api.addParam("UID", uid);
        api.addParam("Date", date);
        api.addParam("Sign", sign);
        return request(api, parser, callbackImpl);
    }

    public SimpleFuture agreeInvite(String GID, String uid,NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        // Sends only the group and user ids, with no date or sign, unlike inviteMember.
        ApiImpl api = buildApi("agree", ApiImpl.METHOD_WRITE, false);
        api.addParam("GID", GID);
        api.addParam("UID", uid);
        return request(api, parser, callbackImpl);
    }

    /**
     * 可用于退群和摇毙
     */
    public SimpleFuture quitGroup(String Gid, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("quit", ApiImpl.METHOD_WRITE, false);
        // The argument is named Gid but goes out under the same "GID" key as the other methods.
        api.addParam("GID", Gid);
        return request(api, parser, callbackImpl);
    }

    /**
     *
     * @param Initial      0或者省略  首次初始加载  其他，增量更新
     */
    public SimpleFuture getTotalInfo(int Initial, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        // One of only three METHOD_READ calls in this class, with getOneUser and getOneGroup.
        // Initial is a primitive int and is always added, so a first load sends 0 explicitly
        // rather than omitting it.
        ApiImpl api = buildApi("totalInfo", ApiImpl.METHOD_READ, false);
        api.addParam("Initial", Initial);
        return request(api, parser, callbackImpl);
    }

    /**
     * 用于添加授权，取消授权，更改当日授权密码
     *
     * @param GID          组id
     * @param NewPos       1授权  0取消
     * @param DayPos       1更改当日密码 0不更改
     * @param Start        只用于授权时，用户知道何时开始定位。利用base64进行转码。 Start和End都省略时，表示立即授权
     * @param End          只用于授权时，用户知道何时结束定位。利用base64进行转码。
     */
    public SimpleFuture setAuth(String GID, int NewPos, int DayPos, String Start, String End, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        // Start and End are added whatever their value, and nothing here base64-encodes them, so
        // callers must pass them already encoded.
        ApiImpl api = buildApi("setAuth", ApiImpl.METHOD_WRITE, false);
        api.addParam("GID", GID);
        api.addParam("NewPos", NewPos);
        api.addParam("DayPos", DayPos);
        api.addParam("Start", Start);
        api.addParam("End", End);
        return request(api, parser, callbackImpl);
    }

    /**
     * 返回 ms|ms 的历史日志
     * @param DType        0  历史当日期  1 日轨迹  2周轨迹  3 月轨迹
     */
    public SimpleFuture getOneUser(String GID, String uid, int DType, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("oneUser", ApiImpl.METHOD_READ, false);
        api.addParam("GID", GID);
        api.addParam("UID", uid);
        // DType is not range-checked; a value outside 0 to 3 is sent as is.
        api.addParam("DType", DType);
        return request(api, parser, callbackImpl);
    }

    /**
     *
     * @param GID          组id
     */
    public SimpleFuture getOneGroup(String GID, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("oneGroup", ApiImpl.METHOD_READ, false);
        api.addParam("GID", GID);
        return request(api, parser, callbackImpl);
    }

    /**
     * 设置置顶属性
     *
     * @param GID          组id
     * @param Top          1顶置  0解顶
     */
    public SimpleFuture setTop(String GID, int Top, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("setTop", ApiImpl.METHOD_WRITE, false);
        api.addParam("GID", GID);
        api.addParam("Top", Top);
        return request(api, parser, callbackImpl);
    }

    /**
     *
     * @param GID          组id
     */
    public SimpleFuture removeMember(String GID, String uid, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        // The server action is "delMember", not the method's name.
        ApiImpl api = buildApi("delMember", ApiImpl.METHOD_WRITE, false);
        api.addParam("GID", GID);
        api.addParam("UID", uid);
        return request(api, parser, callbackImpl);
    }

    /**
     *
     * @param GID          组id
     * @param Name         异名
     */
    public SimpleFuture setName(String GID, String Name, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("setName", ApiImpl.METHOD_WRITE, false);
        api.addParam("GID", GID);
        api.addParam("Name", Name);
        return request(api, parser, callbackImpl);
    }

    /**
     * 手机注册信息 PushType=1 找到组 ok
     */
    public SimpleFuture register(JSONArray GNList, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        // register and findNearby are the only group calls built with isSign true. GNList is added
        // as a JSONArray, not as a string.
        ApiImpl api = buildApi("reg", ApiImpl.METHOD_WRITE, true);
        api.addParam("GNList", GNList);
        return request(api, parser, callbackImpl);
    }
    /**
     * 最近5000精度的点  lonlat;goodep
     */
    public SimpleFuture findNearby(String grpNo, int dis, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl){
        // Although it only looks up nearby points, it is sent as METHOD_WRITE; grpNo goes under
        // "GID" and dis under "Dis".
        ApiImpl api = buildApi("near", ApiImpl.METHOD_WRITE, true);
        api.addParam("GID", grpNo);
        api.addParam("Dis", dis);
        return request(api, parser, callbackImpl);
    }

    public SimpleFuture handover(String groupID, String UFID, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl){
        ApiImpl api = buildApi("handover", ApiImpl.METHOD_WRITE, false);
        api.addParam("GID", groupID);
        // UFID keeps its own key, while groupID is sent under "GID".
        api.addParam("UFID", UFID);
        return request(api, parser, callbackImpl);
    }

}
