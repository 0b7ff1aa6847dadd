package com.alreza.locate.controller.user;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.parser.StringParser;
import com.alreza.locate.AppRecord;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.model.user.SearchUser;
import com.alreza.locate.network.api.UserApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;
import com.alreza.locate.ui.me.menu.MeInfoActivity;
import com.alreza.locate.ui.sign.SignModel;
import com.alreza.locate.utils.SettingsHelper;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's account: login and logout, profile, password, phone and mail binding, user search
 * and sign-in points. Keeps the session and profile in SettingsHelper and tells UserListeners.
 */
public class UserController extends BaseController {

    private static UserController instance = null;
    private UserApi api;
    private SettingsHelper settings;
    private final List<UserListener> listeners = new CopyOnWriteArrayList<UserListener>();

    public static UserController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (UserController.class) {
            if (instance == null) {
                instance = new UserController(context.getApplicationContext());
            }
        }
        return instance;
    }

    private UserController(Context context) {
        super(context);
        api = UserApi.getInstance(context);
        settings = SettingsHelper.getInstance(context);
    }

    public void addListener(UserListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that some of the user's data changed.
     *
     * @param dataType 1 profile, 2 position, 6 close the info window
     */
    public void updateState(int dataType) {
        for (UserListener l : listeners) {
            l.onDataChanged(dataType);
        }
    }

    /**
     * @param state 4 the map is shown, 0 hidden
     */
    public void setAppState(int state) {
        AppRecord.state = state;
    }

    /**
     * Logs in with a UID, WID, phone or mail and the password. On success the session and the
     * profile the server returns are stored and the listeners get onLogin.
     */
    public SimpleFuture login(String account, String pwd, IApiCallback<JSONObject> cb) {
        return api.login(account, pwd, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, JSONObject result, String ctrl, String act) {
                if (code == 0 && result != null) {
                    settings.setUid(result.optString("UID"));
                    settings.setToken(result.optString("Token"));
                    saveProfile(result);
                    for (UserListener l : listeners) {
                        l.onLogin();
                    }
                }
                super.onCompleted(e, resp, code, result, ctrl, act);
            }
        });
    }

    /**
     * Ends the session on the server; the local session, the cached groups and the listeners'
     * state end whatever the server answers.
     */
    public SimpleFuture logout(IApiCallback<JSONObject> cb) {
        return api.logout(NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, JSONObject result, String ctrl, String act) {
                endSession();
                super.onCompleted(e, resp, code, result, ctrl, act);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse resp, int code, String msg, String ctrl, String act) {
                endSession();
                super.onFailure(e, resp, code, msg, ctrl, act);
            }
        });
    }

    private void endSession() {
        settings.clearSession();
        V3AllInfoDAO.getInstance().saveGroup(null);
        for (UserListener l : listeners) {
            l.onLogout();
        }
    }

    /**
     * Stores the profile fields of a login or info reply.
     */
    private void saveProfile(JSONObject info) {
        settings.setWID(info.optString("WID"));
        settings.setName(info.optString("Name"));
        settings.setTag(info.optString("Tag"));
        settings.setSIM(info.optString("SIM"));
        settings.setMail(info.optString("Mail"));
        settings.setImgId(info.optString("ImgID"));
        settings.setBirthday(info.optString("BD"));
        settings.setSex(info.optInt("Sex"));
        settings.setVipStatus(info.optInt("VIP"));
        settings.setTourist(info.optInt("Tourist") == 1);
        // 0 = the user never chose one: the local default stays.
        if (info.optInt("Freq") > 0) {
            settings.setFrequency(info.optInt("Freq"));
        }
    }

    /**
     * The profile; it is also stored locally and the listeners get onDataChanged(1).
     */
    @SuppressWarnings("unchecked")
    public SimpleFuture getUserInfo(IApiCallback<MeInfoActivity.MeInfo> cb) {
        // The reply is read as JSON for the local store, then handed on as a MeInfo.
        return api.getInfo(NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, Object result, String ctrl, String act) {
                MeInfoActivity.MeInfo info = null;
                if (code == 0 && result != null) {
                    saveProfile((JSONObject) result);
                    updateState(1);
                    info = JSON.parseObject(result.toString(), MeInfoActivity.MeInfo.class);
                }
                super.onCompleted(e, resp, code, info, ctrl, act);
            }
        });
    }

    /**
     * Reloads the profile into the local store.
     */
    public void refreshUserInfo() {
        getUserInfo(null);
    }

    /**
     * @param sex 1 male, 2 female
     */
    public SimpleFuture setSex(int sex, IApiCallback<String> cb) {
        return api.modifyInfo("Sex", sex, new StringParser(), new RequestCallbackBridge<String>(cb));
    }

    /**
     * @param birthday "yyyy-MM-dd"
     */
    public SimpleFuture setBirthday(String birthday, IApiCallback<String> cb) {
        return api.modifyInfo("BD", birthday, new StringParser(), new RequestCallbackBridge<String>(cb));
    }

    /**
     * Nickname; stored locally on success.
     */
    public SimpleFuture setName(final String name, IApiCallback<String> cb) {
        return api.modifyInfo("Name", name, new StringParser(), new RequestCallbackBridge<String>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, String result, String ctrl, String act) {
                if (code == 0) {
                    settings.setName(name);
                    updateState(1);
                }
                super.onCompleted(e, resp, code, result, ctrl, act);
            }
        });
    }

    /**
     * Signature; stored locally on success.
     */
    public SimpleFuture setTag(final String tag, IApiCallback<String> cb) {
        return api.modifyInfo("Tag", tag, new StringParser(), new RequestCallbackBridge<String>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, String result, String ctrl, String act) {
                if (code == 0) {
                    settings.setTag(tag);
                }
                super.onCompleted(e, resp, code, result, ctrl, act);
            }
        });
    }

    /**
     * A wrong old password fails with code -1. The two flags are the caller's and do not change
     * the request: both passwords are sent as given.
     */
    public SimpleFuture modifyPassword(String oldPwd, boolean oldFlag, String newPwd, boolean newFlag, IApiCallback<JSONObject> cb) {
        return api.modifyPassword(oldPwd, newPwd, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * By phone (phone, pwd, "", "") after the SMS check, or by mail ("", pwd, mail, code).
     */
    public SimpleFuture resetPassword(String phone, String pwd, String mail, String code, IApiCallback<JSONObject> cb) {
        return api.resetPassword(phone, pwd, mail, code, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    public SimpleFuture sendResetMail(String mail, IApiCallback<JSONObject> cb) {
        return api.sendResetMail(mail, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    public SimpleFuture sendVerifyMail(String mail, IApiCallback<JSONObject> cb) {
        return api.sendVerifyMail(mail, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * Result Exist: 0 when no account uses the phone or mail.
     */
    public SimpleFuture checkAccountExist(String account, IApiCallback<JSONObject> cb) {
        return api.checkExist(account, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    public SimpleFuture bindPhone(String sim, String uid, String pwd, String code, IApiCallback<JSONObject> cb) {
        return api.bind("bindPhone", sim, uid, pwd, code, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    public SimpleFuture bindMail(String mail, String uid, String pwd, String code, IApiCallback<JSONObject> cb) {
        return api.bind("bindMail", mail, uid, pwd, code, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * Location report frequency; stored locally on success.
     */
    public SimpleFuture updateFrequency(final int freq, IApiCallback<JSONObject> cb) {
        return api.updateFrequency(freq, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, JSONObject result, String ctrl, String act) {
                if (code == 0) {
                    settings.setFrequency(freq);
                }
                super.onCompleted(e, resp, code, result, ctrl, act);
            }
        });
    }

    /**
     * Finds users by UID, WID, phone or mail; the caller gives the parser (SearchUser).
     */
    public SimpleFuture searchUser(String gid, String key, JsonClassParser<SearchUser> parser, IApiCallback<SearchUser> cb) {
        return api.searchUser(gid, key, parser, new RequestCallbackBridge<SearchUser>(cb));
    }

    /**
     * Today's sign-in: adds points and extends the streak (once a day).
     */
    public SimpleFuture signIn(IApiCallback<SignModel.ScoreModel> cb) {
        return api.signIn(new JsonClassParser<SignModel.ScoreModel>(SignModel.ScoreModel.class), new RequestCallbackBridge<SignModel.ScoreModel>(cb));
    }

    public SimpleFuture requestScore(IApiCallback<SignModel.ScoreModel> cb) {
        return api.getScore(new JsonClassParser<SignModel.ScoreModel>(SignModel.ScoreModel.class), new RequestCallbackBridge<SignModel.ScoreModel>(cb));
    }

    public SimpleFuture requestChangeList(IApiCallback<SignModel.ChangeListModel> cb) {
        return api.getChangeList(new JsonClassParser<SignModel.ChangeListModel>(SignModel.ChangeListModel.class),
                new RequestCallbackBridge<SignModel.ChangeListModel>(cb));
    }

    /**
     * Spends points on a reward of the change list.
     */
    public SimpleFuture exchange(String changeId, IApiCallback<JSONObject> cb) {
        return api.exchange(changeId, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }
}
