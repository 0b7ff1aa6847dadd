/*
 * Part of the replacement server (stands in for the app's backend): the "message" module — the
 * message centre's system messages (T 0) and notices (other T) of each user, with read marks.
 * Other modules (and tests) add messages with post().
 */
package localserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageModule implements Module {
    private final ServerState state;

    public MessageModule(ServerState state) {
        this.state = state;
    }

    /**
     * A user's messages, oldest first (created empty).
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> messages(ServerState state, String uid) {
        Map<String, Object> data = state.moduleData("message");
        if (!data.containsKey(uid)) {
            data.put(uid, new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) data.get(uid);
    }

    /**
     * Adds an unread message for a user and returns its MID.
     *
     * @param type 0 system message, other values notices
     */
    public static String post(ServerState state, String uid, int type, String title, String content) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String mid = "s" + state.nextId();
        m.put("MID", mid);
        m.put("T", type);
        m.put("Title", title);
        m.put("Content", content);
        m.put("Time", System.currentTimeMillis());
        m.put("Read", 0);
        messages(state, uid).add(m);
        return mid;
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        Account acc = req.requireUser();
        List<Map<String, Object>> all = messages(state, acc.uid);
        if ("list".equals(action)) {
            boolean unreadOnly = req.intParam("Unread", 0) == 1;
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            for (int i = all.size() - 1; i >= 0; i--) {
                if (!unreadOnly || Integer.valueOf(0).equals(all.get(i).get("Read"))) {
                    data.add(all.get(i));
                }
            }
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("Data", data);
            return result;
        } else if ("read".equals(action)) {
            String mids = req.param("MIDs", "");
            Set<String> ids = new HashSet<String>(Arrays.asList(mids.split(",")));
            for (Map<String, Object> m : all) {
                if (mids.isEmpty() || ids.contains(m.get("MID"))) {
                    m.put("Read", 1);
                }
            }
            return null;
        }
        throw Refusal.unknown(action);
    }
}
