/*
 * Part of the replacement server (stands in for the app's backend): the "msg" module - location
 * requests waiting for a user's app (pos, markReceived), the SOS call to all of a user's groups
 * (sendHelp) and the friend list (friend) (MsgApi).
 */
package localserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a list of pending location requests for each user in the "msg" module data.
 * requestLocation fills the list, and markReceived removes the requests whose RID is in the
 * comma-separated RL. pos returns a copy of the list. sendHelp and friend walk every group of the
 * caller and take each other member once: sendHelp posts them a type-3 "SOS" message and friend
 * lists their accounts. Each action first calls requireUser.
 */
public class MsgModule implements Module {
    private final ServerState state;

    public MsgModule(ServerState state) {
        this.state = state;
    }

    /**
     * The location requests waiting for uid's app, oldest first: each {RID, UID (asking user),
     * Name, GID, Time}.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> requests(ServerState state, String uid) {
        Map<String, Object> data = state.moduleData("msg");
        if (!data.containsKey(uid)) {
            data.put(uid, new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) data.get(uid);
    }

    /**
     * Leaves a request for target's app to report its position (group/oneUser asks for one).
     */
    public static void requestLocation(ServerState state, String target, String from, String gid) {
        Account asking = state.account(from);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("RID", "r" + state.nextId());
        r.put("UID", from);
        r.put("Name", asking == null ? "" : asking.name);
        r.put("GID", gid);
        r.put("Time", System.currentTimeMillis());
        requests(state, target).add(r);
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        Account me = req.requireUser();
        if ("pos".equals(action)) {
            return GroupModule.one("Data", new ArrayList<Map<String, Object>>(requests(state, me.uid)));
        } else if ("markReceived".equals(action)) {
            List<String> read = Arrays.asList(req.param("RL", "").split(","));
            int count = 0;
            for (Iterator<Map<String, Object>> it = requests(state, me.uid).iterator(); it.hasNext(); ) {
                if (read.contains(it.next().get("RID"))) {
                    it.remove();
                    count++;
                }
            }
            return GroupModule.one("Count", count);
        } else if ("sendHelp".equals(action)) {
            Fix f = state.lastFix(me.uid);
            String where = f == null ? "" : " at " + (f.faddr.isEmpty() ? f.lat + "," + f.lon : f.faddr);
            List<String> told = new ArrayList<String>();
            for (Group g : state.groupsOf(me.uid)) {
                for (Member m : g.members) {
                    if (!m.uid.equals(me.uid) && !told.contains(m.uid)) {
                        told.add(m.uid);
                        MessageModule.post(state, m.uid, 3, "SOS", me.name + " needs help" + where);
                    }
                }
            }
            return GroupModule.one("Count", told.size());
        } else if ("friend".equals(action)) {
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            List<String> seen = new ArrayList<String>();
            for (Group g : state.groupsOf(me.uid)) {
                for (Member m : g.members) {
                    Account a = state.account(m.uid);
                    if (a != null && !m.uid.equals(me.uid) && !seen.contains(m.uid)) {
                        seen.add(m.uid);
                        Map<String, Object> one = new LinkedHashMap<String, Object>();
                        one.put("UID", a.uid);
                        one.put("Name", a.name);
                        one.put("Tag", a.tag);
                        one.put("WID", a.wid);
                        one.put("ImgID", a.imgId);
                        one.put("DType", a.dtype);
                        data.add(one);
                    }
                }
            }
            return GroupModule.one("Data", data);
        }
        throw Refusal.unknown(action);
    }
}
