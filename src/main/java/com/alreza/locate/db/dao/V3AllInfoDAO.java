package com.alreza.locate.db.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alreza.locate.App;
import com.alreza.locate.model.group.GroupAllModel;
import com.alreza.locate.model.group.GroupModel;
import com.alreza.locate.model.group.MemberModel;

import java.util.List;

/**
 * Local copy of the "all info" data (group/totalInfo: every group of the user with its members),
 * kept in memory and saved as JSON in the app's preferences so the map can show the last groups
 * before the first load of a new start. Lookups by id read the copy.
 */
public class V3AllInfoDAO {
    private static final String PREFS = "v3_all_info";
    private static final String KEY_GROUPS = "groups";

    private static V3AllInfoDAO instance = null;
    private GroupAllModel allInfo;

    public static V3AllInfoDAO getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (V3AllInfoDAO.class) {
            if (instance == null) {
                instance = new V3AllInfoDAO();
            }
        }
        return instance;
    }

    private V3AllInfoDAO() {
        SharedPreferences prefs = getPrefs();
        String json = prefs == null ? null : prefs.getString(KEY_GROUPS, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                allInfo = JSON.parseObject(json, GroupAllModel.class);
            } catch (Exception e) {
                allInfo = null;
            }
        }
    }

    /**
     * Null while the application object does not exist yet; the copy then stays in memory only.
     */
    private SharedPreferences getPrefs() {
        App app = App.getInstance();
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the copy with a new load; null forgets it (logout).
     */
    public synchronized void saveGroup(GroupAllModel model) {
        allInfo = model;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            if (model == null) {
                prefs.edit().remove(KEY_GROUPS).apply();
            } else {
                prefs.edit().putString(KEY_GROUPS, JSON.toJSONString(model)).apply();
            }
        }
    }

    /**
     * The whole copy, or null when nothing was loaded yet.
     */
    public synchronized GroupAllModel getGroup() {
        return allInfo;
    }

    private List<GroupModel> groups() {
        return allInfo == null ? null : allInfo.getData();
    }

    public synchronized GroupModel getGroup(String gid) {
        List<GroupModel> groups = groups();
        if (groups != null && gid != null) {
            for (GroupModel g : groups) {
                if (gid.equals(g.getGID())) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * The member with this UID in the first group that holds it, or null.
     */
    public synchronized MemberModel getMember(String uid) {
        List<GroupModel> groups = groups();
        if (groups != null && uid != null) {
            for (GroupModel g : groups) {
                if (g.getMember() != null) {
                    for (MemberModel m : g.getMember()) {
                        if (uid.equals(m.getUID())) {
                            return m;
                        }
                    }
                }
            }
        }
        return null;
    }

    public synchronized String getMemberName(String uid) {
        MemberModel m = getMember(uid);
        return m == null ? null : m.getName();
    }

    public synchronized String getGroupName(String gid) {
        GroupModel g = getGroup(gid);
        return g == null ? null : g.getGName();
    }

    public synchronized String getImageID(String uid) {
        MemberModel m = getMember(uid);
        return m == null ? null : m.getImgID();
    }

    /**
     * {group index, member index} of the first device (DType 1) with this WID, or null.
     */
    public synchronized int[] getDevicePos(String wid) {
        List<GroupModel> groups = groups();
        if (groups != null && wid != null) {
            for (int i = 0; i < groups.size(); i++) {
                int j = indexOf(groups.get(i), wid, true);
                if (j >= 0) {
                    return new int[]{i, j};
                }
            }
        }
        return null;
    }

    /**
     * {group index, member index} of the member with this WID in group gid, or null.
     */
    public synchronized int[] getMemberPos(String gid, String wid) {
        List<GroupModel> groups = groups();
        if (groups != null && gid != null && wid != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (gid.equals(groups.get(i).getGID())) {
                    int j = indexOf(groups.get(i), wid, false);
                    return j >= 0 ? new int[]{i, j} : null;
                }
            }
        }
        return null;
    }

    private int indexOf(GroupModel g, String wid, boolean deviceOnly) {
        List<MemberModel> members = g.getMember();
        if (members != null) {
            for (int j = 0; j < members.size(); j++) {
                MemberModel m = members.get(j);
                if (wid.equals(m.getWID()) && (!deviceOnly || m.getDType() == 1)) {
                    return j;
                }
            }
        }
        return -1;
    }
}
