package com.alreza.locate.network.api;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.core.ApiImpl;
import com.alreza.locate.network.core.NetworkEngine;

/**
 * 用户相关接口: account, profile, password, binding, search and sign-in points ("user" module).
 */
public class UserApi extends BaseApi {

    private static UserApi instance = null;

    public static UserApi getInstance(Context ctx) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi(ctx);
                }
            }
            return instance;
        }
    }

    public UserApi(Context ctx) {
        super(ctx);
    }

    private ApiImpl buildApi(String action, int method, boolean isSign) {
        return new ApiImpl("user", action, method, isSign);
    }

    /**
     * @param account UID, WID, phone or mail
     * @return UID, Token and the profile fields
     */
    public SimpleFuture login(String account, String pwd, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("login", ApiImpl.METHOD_WRITE, false);
        api.addParam("Account", account);
        api.addParam("Pwd", pwd);
        return request(api, parser, callbackImpl);
    }

    public SimpleFuture logout(NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        return request(buildApi("logout", ApiImpl.METHOD_WRITE, false), parser, callbackImpl);
    }

    /**
     * @return Mail, SIM, WID, Name, Tag, ImgID, BD, Sex, VIP, Tourist, Freq
     */
    public SimpleFuture getInfo(NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        return request(buildApi("info", ApiImpl.METHOD_READ, false), parser, callbackImpl);
    }

    /**
     * Changes one profile field.
     *
     * @param field Name, Tag, BD or Sex
     */
    public SimpleFuture modifyInfo(String field, Object value, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("modify", ApiImpl.METHOD_WRITE, false);
        api.addParam(field, value);
        return request(api, parser, callbackImpl);
    }

    public SimpleFuture modifyPassword(String oldPwd, String newPwd, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("modifyPwd", ApiImpl.METHOD_WRITE, false);
        api.addParam("OldPwd", oldPwd);
        api.addParam("NewPwd", newPwd);
        return request(api, parser, callbackImpl);
    }

    /**
     * By phone (already verified by the SMS service, Mail and Code empty) or by mail with the code
     * of sendResetMail.
     */
    public SimpleFuture resetPassword(String phone, String pwd, String mail, String code, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("resetPwd", ApiImpl.METHOD_WRITE, false);
        api.addParam("SIM", phone);
        api.addParam("Pwd", pwd);
        api.addParam("Mail", mail);
        api.addParam("Code", code);
        return request(api, parser, callbackImpl);
    }

    public SimpleFuture sendResetMail(String mail, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("resetMail", ApiImpl.METHOD_WRITE, false);
        api.addParam("Mail", mail);
        return request(api, parser, callbackImpl);
    }

    public SimpleFuture sendVerifyMail(String mail, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("verifyMail", ApiImpl.METHOD_WRITE, false);
        api.addParam("Mail", mail);
        return request(api, parser, callbackImpl);
    }

    /**
     * @return Exist 0 = no account uses this phone or mail
     */
    public SimpleFuture checkExist(String account, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("exist", ApiImpl.METHOD_READ, false);
        api.addParam("Account", account);
        return request(api, parser, callbackImpl);
    }

    /**
     * Binds a phone ("bindPhone", already verified by the SMS service) or a mail ("bindMail", with
     * the code of sendVerifyMail) to the account and sets its password.
     */
    public SimpleFuture bind(String action, String account, String uid, String pwd, String code, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi(action, ApiImpl.METHOD_WRITE, false);
        api.addParam("Account", account);
        api.addParam("UID", uid);
        api.addParam("Pwd", pwd);
        api.addParam("Code", code);
        return request(api, parser, callbackImpl);
    }

    /**
     * @param freq 定位上报频率
     */
    public SimpleFuture updateFrequency(int freq, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("freq", ApiImpl.METHOD_WRITE, false);
        api.addParam("Freq", freq);
        return request(api, parser, callbackImpl);
    }

    /**
     * @param key UID, WID, phone or mail
     * @return Data: the users found, shaped as members of group GID
     */
    public SimpleFuture searchUser(String gid, String key, AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("search", ApiImpl.METHOD_READ, false);
        api.addParam("GID", gid);
        api.addParam("Key", key);
        return request(api, parser, callbackImpl);
    }

    /**
     * 签到. sign and score return Score, Contius, Add, Desc, SignDay.
     */
    public SimpleFuture signIn(AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        return request(buildApi("sign", ApiImpl.METHOD_WRITE, false), parser, callbackImpl);
    }

    public SimpleFuture getScore(AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        return request(buildApi("score", ApiImpl.METHOD_READ, false), parser, callbackImpl);
    }

    /**
     * @return data: the rewards the score can be exchanged for
     */
    public SimpleFuture getChangeList(AsyncParser parser, IRequestCallbackWrapper callbackImpl) {
        return request(buildApi("changeList", ApiImpl.METHOD_READ, false), parser, callbackImpl);
    }

    public SimpleFuture exchange(String changeId, NetworkEngine.ResponseParser parser, IRequestCallbackWrapper callbackImpl) {
        ApiImpl api = buildApi("exchange", ApiImpl.METHOD_WRITE, false);
        api.addParam("ChangeId", changeId);
        return request(api, parser, callbackImpl);
    }
}
