/*
 * Part of the replacement server (stands in for the app's backend): the "push" module — keeps
 * the push tokens the clients report, with their channel and the logged-in user if any.
 */
package localserver;

import java.util.HashMap;
import java.util.Map;

public class PushModule implements Module {
    private final ServerState state;

    public PushModule(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        if ("token".equals(action)) {
            String token = req.param("Token", "");
            if (token.isEmpty()) {
                throw Refusal.failure(-1, "Empty token");
            }
            Account acc = req.user();
            Map<String, Object> entry = new HashMap<String, Object>();
            entry.put("Channel", req.intParam("Channel", 0));
            entry.put("UID", acc == null ? "" : acc.uid);
            state.moduleData("push").put(token, entry);
            return null;
        }
        throw Refusal.unknown(action);
    }
}
