package com.alreza.locate.controller.group;

import android.content.Context;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.locate.controller.BaseController;
import com.alreza.locate.db.dao.V3AllInfoDAO;
import com.alreza.locate.model.group.GroupAllModel;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.model.group.MemberModel;
import com.alreza.locate.network.api.GroupApi;
import com.alreza.locate.network.callback.IApiCallback;
import com.alreza.locate.network.callback.RequestCallbackBridge;
import com.alreza.locate.network.core.NetworkEngine;
import com.alreza.locate.network.parser.JsonClassParser;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps GroupApi. Loaded groups are kept in V3AllInfoDAO and handed to the GroupChangeListeners,
 * as are the results of locate requests and position selections.
 */
public class GroupController extends BaseController {

    private static GroupController instance = null;
    private GroupApi api;
    private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<GroupChangeListener>();

    public static GroupController getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (GroupController.class) {
            if (instance == null) {
                instance = new GroupController(context.getApplicationContext());
            }
        }
        return instance;
    }

    private GroupController(Context context) {
        super(context);
        api = GroupApi.getInstance(context);
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads every group of the user. A successful, non-empty result replaces the local copy and
     * goes to the listeners before the callback.
     *
     * @param initial passed on as Initial (0 full load, other incremental)
     */
    public SimpleFuture loadGroups(int initial, IApiCallback<GroupAllModel> cb) {
        return api.getTotalInfo(initial, new JsonClassParser<GroupAllModel>(GroupAllModel.class), new RequestCallbackBridge<GroupAllModel>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, GroupAllModel result, String ctrl, String act) {
                if (code == 0 && result != null && result.getData() != null && result.getData().size() > 0) {
                    V3AllInfoDAO.getInstance().saveGroup(result);
                    for (GroupChangeListener l : listeners) {
                        l.onGroupsLoaded(result);
                    }
                }
                super.onCompleted(e, resp, code, result, ctrl, act);
            }
        });
    }

    public SimpleFuture loadGroup(String gid, IApiCallback<GroupModel> cb) {
        return api.getOneGroup(gid, new JsonClassParser<GroupModel>(GroupModel.class), new RequestCallbackBridge<GroupModel>(cb));
    }

    /**
     * Asks for a member's latest position. The listeners get the member, or on failure a member
     * with an empty UID whose Name is the error text.
     */
    public SimpleFuture requestMemberLocation(String gid, String uid, int dType, IApiCallback<MemberModel> cb) {
        return api.getOneUser(gid, uid, dType, new JsonClassParser<MemberModel>(MemberModel.class), new RequestCallbackBridge<MemberModel>(cb) {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse resp, int code, MemberModel result, String ctrl, String act) {
                if (result != null) {
                    for (GroupChangeListener l : listeners) {
                        l.onMemberChanged(result);
                    }
                }
                super.onCompleted(e, resp, code, result, ctrl, act);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse resp, int code, String msg, String ctrl, String act) {
                MemberModel failed = new MemberModel();
                failed.setUID("");
                failed.setName(msg);
                for (GroupChangeListener l : listeners) {
                    l.onMemberChanged(failed);
                }
                super.onFailure(e, resp, code, msg, ctrl, act);
            }
        });
    }

    /**
     * Hands {group index, member index} to the listeners, e.g. to show a member found by a search.
     */
    public void selectPosition(int[] pos) {
        for (GroupChangeListener l : listeners) {
            l.onMemberPosRestored(pos);
        }
    }

    /**
     * @return Gid of the new group
     */
    public SimpleFuture createGroup(String name, IApiCallback<JSONObject> cb) {
        return api.createGroup(name, NetworkEngine.ResponseParser.JsonSimpleParser.getParser(), new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * Joins the group of a scanned code.
     */
    public SimpleFuture joinGroup(String gid, long date, String sign, IApiCallback<JSONObject> cb) {
        return api.joinGroup(gid, date, sign, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * ret 0 invitation sent, -1 refused (text in header err), 1 the user has no WID.
     */
    public SimpleFuture inviteMember(String gid, String uid, long date, String sign, IApiCallback<JSONObject> cb) {
        return api.inviteMember(gid, uid, date, sign, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    public SimpleFuture removeGroup(String gid, IApiCallback<JSONObject> cb) {
        return api.removeGroup(gid, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    public SimpleFuture quitGroup(String gid, IApiCallback<JSONObject> cb) {
        return api.quitGroup(gid, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    public SimpleFuture removeMember(String gid, String uid, IApiCallback<JSONObject> cb) {
        return api.removeMember(gid, uid, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    public SimpleFuture setName(String gid, String name, IApiCallback<JSONObject> cb) {
        return api.setName(gid, name, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    public SimpleFuture transferGroup(String gid, String memberUid, IApiCallback<JSONObject> cb) {
        return api.handover(gid, memberUid, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * @param top 1 pin, 0 unpin
     */
    public SimpleFuture setGroupTop(String gid, int top, IApiCallback<JSONObject> cb) {
        return api.setTop(gid, top, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * @param dis near-alert distance, 0 off
     */
    public SimpleFuture updateNearDistance(String gid, int dis, IApiCallback<JSONObject> cb) {
        return api.findNearby(gid, dis, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }

    /**
     * @param newPos location sharing, dayPos footprint sharing: -1 unchanged, 0 off, 1 on
     * @param start  sharing span "HH:mm"
     */
    public SimpleFuture updateStealthSetting(String gid, int newPos, int dayPos, String start, String end, IApiCallback<JSONObject> cb) {
        return api.setAuth(gid, newPos, dayPos, start, end, NetworkEngine.ResponseParser.JsonSimpleParser, new RequestCallbackBridge<JSONObject>(cb));
    }
}
