/*
 * Part of the replacement server (stands in for the app's backend): the "chat" module. A sent
 * message is put in the inbox of every other member of its group (CType 1) or of the other user
 * (CType 2); each user's client takes its inbox with "poll".
 */
package localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatModule implements Module {
    private final ServerState state;

    public ChatModule(ServerState state) {
        this.state = state;
    }

    /**
     * The messages waiting for a user, oldest first (created empty).
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> inbox(String uid) {
        Map<String, Object> data = state.moduleData("chat");
        if (!data.containsKey(uid)) {
            data.put(uid, new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) data.get(uid);
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        if ("send".equals(action)) {
            return send(req.requireUser(), req);
        } else if ("poll".equals(action)) {
            Account acc = req.requireUser();
            List<Map<String, Object>> box = inbox(acc.uid);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("Data", new ArrayList<Map<String, Object>>(box));
            box.clear();
            return result;
        }
        throw Refusal.unknown(action);
    }

    /**
     * Returns the message's ChatID as text.
     */
    private Object send(Account from, Request req) throws Exception {
        String to = req.param("To", "");
        int cType = req.intParam("CType", 2);
        List<String> recipients = new ArrayList<String>();
        if (cType == 1) {
            Group group = state.group(to);
            if (group == null || group.member(from.uid) == null) {
                throw Refusal.failure(-1, "Not a member of this group");
            }
            for (Member m : group.members) {
                if (!m.uid.equals(from.uid)) {
                    recipients.add(m.uid);
                }
            }
        } else {
            if (state.account(to) == null) {
                throw Refusal.failure(-1, "No such user");
            }
            recipients.add(to);
        }
        String chatId = "m" + state.nextId();
        byte[] recording = req.intParam("MType", 0) == 1 ? state.image(req.param("CAmrID", "")) : null;
        for (String uid : recipients) {
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("ChatID", chatId);
            msg.put("UID", from.uid);
            msg.put("GID", cType == 1 ? to : "");
            msg.put("User", uid);
            msg.put("Name", from.name);
            msg.put("ImgID", from.imgId);
            msg.put("CType", cType);
            msg.put("MType", req.intParam("MType", 0));
            msg.put("Content", req.param("Content", ""));
            msg.put("CImgID", req.param("CImgID", ""));
            msg.put("CAmrID", req.param("CAmrID", ""));
            msg.put("AmrLen", req.intParam("AmrLen", 0));
            // A recording travels inside the message (the client plays it from the bytes).
            if (recording != null) {
                msg.put("File", recording);
            }
            msg.put("Time", System.currentTimeMillis());
            inbox(uid).add(msg);
        }
        return chatId;
    }
}
