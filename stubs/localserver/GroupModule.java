/*
 * Part of the replacement server (stands in for the app's backend): the "group" module - groups,
 * members, invitations and each member's sharing settings (GroupApi).
 */
package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupModule implements Module {
    private final ServerState state;

    public GroupModule(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        Account me = req.requireUser();
        if ("create".equals(action)) {
            String name = req.param("GName", "").trim();
            if (name.isEmpty()) {
                throw Refusal.failure(-1, "The group name is empty");
            }
            Group g = state.createGroup(name, me.uid);
            return one("GID", g.gid);
        } else if ("totalInfo".equals(action)) {
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            for (Group g : state.groupsOf(me.uid)) {
                data.add(state.groupInfo(g, me.uid));
            }
            return one("Data", data);
        } else if ("reg".equals(action)) {
            me.props.put("GNList", req.param("GNList", "[]"));
            return null;
        }
        // Every other action names a group.
        Group g = state.group(req.param("GID"));
        if (g == null) {
            throw Refusal.failure(-1, "No such group");
        }
        if ("join".equals(action)) {
            g.addMember(me.uid);
            return state.groupInfo(g, me.uid);
        }
        Member mine = g.member(me.uid);
        if (mine == null) {
            throw Refusal.failure(-1, "You are not a member of this group");
        }
        if ("invite".equals(action)) {
            return invite(me, g, req.param("UID", ""));
        } else if ("oneGroup".equals(action)) {
            return state.groupInfo(g, me.uid);
        } else if ("oneUser".equals(action)) {
            return oneUser(me, g, req.param("UID", ""));
        } else if ("quit".equals(action)) {
            quit(g, me.uid);
            return null;
        } else if ("setAuth".equals(action)) {
            int newPos = req.intParam("NewPos", -1);
            int dayPos = req.intParam("DayPos", -1);
            if (newPos == 0 || newPos == 1) {
                mine.auth = (mine.auth & ~1) | newPos;
            }
            if (dayPos == 0 || dayPos == 1) {
                mine.auth = (mine.auth & ~2) | (dayPos << 1);
            }
            mine.start = req.param("Start", "");
            mine.end = req.param("End", "");
            return state.groupInfo(g, me.uid);
        } else if ("setTop".equals(action)) {
            mine.top = req.intParam("Top", 0) == 1 ? 1 : 0;
            return null;
        } else if ("near".equals(action)) {
            int dis = Math.max(0, req.intParam("Dis", 0));
            if (dis > 0 && !VipModule.isVip(me)) {
                throw new Refusal(-1, "Only VIP members can turn on the near alert");
            }
            mine.dis = dis;
            return one("Dis", dis);
        } else if ("setName".equals(action)) {
            String name = req.param("Name", "").trim();
            if (name.isEmpty()) {
                throw Refusal.failure(-1, "The group name is empty");
            }
            g.name = name;
            return null;
        }
        // The rest are the creator's.
        if (!"remove".equals(action) && !"delMember".equals(action) && !"handover".equals(action)) {
            throw Refusal.unknown(action);
        }
        if (!me.uid.equals(g.creator)) {
            throw Refusal.failure(-1, "Only the group's creator can do this");
        }
        if ("remove".equals(action)) {
            state.removeGroup(g.gid);
            return null;
        } else if ("delMember".equals(action)) {
            String uid = req.param("UID", "");
            if (uid.equals(me.uid)) {
                throw Refusal.failure(-1, "The creator cannot remove himself; quit or hand the group over");
            }
            if (!g.removeMember(uid)) {
                throw Refusal.failure(-1, "No such member");
            }
            return null;
        } else {
            String uid = req.param("UFID", "");
            if (g.member(uid) == null) {
                throw Refusal.failure(-1, "No such member");
            }
            g.creator = uid;
            return state.groupInfo(g, me.uid);
        }
    }

    /**
     * A pending invitation, told to the invited user as a system message. ret -1 (with a message)
     * for an unknown user or one already in the group, ret 1 when the user has no WID.
     */
    private Object invite(Account me, Group g, String uid) {
        Account target = state.findAccount(uid);
        if (target == null) {
            throw new Refusal(-1, "No such user");
        }
        if (g.member(target.uid) != null) {
            throw new Refusal(-1, target.name + " is already in the group");
        }
        if (target.wid == null || target.wid.isEmpty()) {
            throw new Refusal(1, "The user has no WID");
        }
        g.invites.put(target.uid, me.uid);
        MessageModule.post(state, target.uid, 1, "Group invitation",
                me.name + " invites you to the group " + g.name + " (" + g.gid + ")");
        return one("UID", target.uid);
    }

    /**
     * The member as the app's MemberModel. Asking for another member also leaves a location request
     * for that member's app (msg/pos).
     */
    private Object oneUser(Account me, Group g, String uid) {
        if (g.member(uid) == null) {
            throw Refusal.failure(-1, "No such member");
        }
        if (!uid.equals(me.uid)) {
            MsgModule.requestLocation(state, uid, me.uid, g.gid);
        }
        Map<String, Object> info = state.memberInfo(uid, g);
        if (uid.equals(me.uid)) {
            info.put("Rel", 2);
        }
        return info;
    }

    /**
     * The last member out removes the group; a leaving creator hands it to the oldest member.
     */
    private void quit(Group g, String uid) {
        g.removeMember(uid);
        if (g.members.isEmpty()) {
            state.removeGroup(g.gid);
        } else if (uid.equals(g.creator)) {
            g.creator = g.members.get(0).uid;
        }
    }

    static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }
}
