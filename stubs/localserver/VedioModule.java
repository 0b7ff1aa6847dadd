/*
 * Part of the replacement server (stands in for the app's backend): the "vedio" module - voice and
 * video calls with a device (a call room id, RID, per call) and the call-time recharge packages
 * (orders never paid here, see Orders).
 */
package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VedioModule implements Module {
    private final ServerState state;

    public VedioModule(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        Account user = req.requireUser();
        if ("priceList".equals(action)) {
            return Orders.priceReply(state, Orders.CALL);
        } else if ("order".equals(action)) {
            Account device = device(user, req);
            return Orders.create(state, user, Orders.CALL, req.intParam("Type", -1), req.intParam("PayType", 0), device.uid);
        } else if ("payResult".equals(action)) {
            Map<String, Object> order = Orders.report(state, user, req, Orders.CALL);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("Order", order.get("Order"));
            reply.put("Status", Orders.isPaid(order) ? 1 : 0);
            return reply;
        } else if ("call".equals(action)) {
            Account device = device(user, req);
            Map<String, Object> call = new LinkedHashMap<String, Object>();
            call.put("RID", "R" + state.nextId());
            call.put("UID", user.uid);
            call.put("DeviceID", device.uid);
            call.put("Video", req.intParam("Video", 0));
            call.put("Passive", req.intParam("Passive", 0));
            call.put("Time", System.currentTimeMillis());
            calls(state).add(call);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("RID", call.get("RID"));
            return reply;
        }
        throw Refusal.failure(-1, "Unknown action");
    }

    private Account device(Account user, Request req) throws Refusal {
        return DeviceModule.boundDevice(state, user, req.param("DeviceID", ""));
    }

    /**
     * Calls started, oldest first: each {RID, UID, DeviceID, Video, Passive, Time}.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> calls(ServerState state) {
        Map<String, Object> data = state.moduleData("vedio");
        if (!data.containsKey("calls")) {
            data.put("calls", new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) data.get("calls");
    }
}
