/*
 * Part of the replacement server (stands in for the app's backend): the "redpack" module - gifts
 * (red packets) sent to another user and paid through a payment app (RedPackApi).
 *
 * BILLING STAND-IN: no HTTP action pays a gift. What the client reports (payResult Ret) is only
 * recorded; a gift counts as paid only after a test's own Java call to markPaid(state, bno).
 */
package localserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RedPackModule implements Module {
    /**
     * Gift amounts offered by redpack/sc.
     */
    static final List<String> AMOUNTS = Arrays.asList("1.00", "5.20", "6.66", "8.88", "13.14");
    /**
     * Payment channels the client may name (PType).
     */
    static final List<Integer> PAY_TYPES = Arrays.asList(98, 99, 100, 101, 102, 103);
    static final int PAGE = 20;

    private final ServerState state;

    public RedPackModule(ServerState state) {
        this.state = state;
    }

    /**
     * All gifts by BNO, oldest first. Each: BNO, UID (sender), Obj (receiver), OFee, Msg, PType,
     * P, Status (0 unpaid, 1 paid, 2 refunded), Time (ms), ClientRet, ClientDesc.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> gifts(ServerState state) {
        Map<String, Object> data = state.moduleData("redpack");
        if (!data.containsKey("gifts")) {
            data.put("gifts", new LinkedHashMap<String, Map<String, Object>>());
        }
        return (Map<String, Map<String, Object>>) data.get("gifts");
    }

    /**
     * FOR TESTS ONLY (no HTTP action calls it): marks an unpaid gift paid.
     */
    public static void markPaid(ServerState state, String bno) {
        synchronized (state) {
            Map<String, Object> g = gifts(state).get(bno);
            if (g != null && ((Integer) g.get("Status")) == 0) {
                g.put("Status", 1);
            }
        }
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        Account me = req.requireUser();
        if ("sc".equals(action)) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("Data", AMOUNTS);
            return m;
        } else if ("pay".equals(action)) {
            Account to = state.findAccount(req.param("Obj", ""));
            if (to == null || to == me) {
                throw Refusal.failure(-1, "No such receiver");
            }
            float fee = req.floatParam("OFee", 0);
            if (fee <= 0) {
                throw Refusal.failure(-1, "The amount must be above 0");
            }
            int pType = req.intParam("PType", 101);
            if (!PAY_TYPES.contains(pType)) {
                throw Refusal.failure(-1, "Unknown payment type");
            }
            Map<String, Object> g = new LinkedHashMap<String, Object>();
            g.put("BNO", "B" + state.nextId());
            g.put("UID", me.uid);
            g.put("Obj", to.uid);
            g.put("OFee", fee);
            g.put("Msg", req.param("Msg", ""));
            g.put("PType", pType);
            g.put("P", req.param("P", ""));
            g.put("Status", 0);
            // Times are kept unique, as they are the cursor of redpack/records.
            long time = System.currentTimeMillis();
            for (Map<String, Object> each : gifts(state).values()) {
                time = Math.max(time, (Long) each.get("Time") + 1);
            }
            g.put("Time", time);
            gifts(state).put((String) g.get("BNO"), g);
            return model(g);
        }
        Map<String, Object> g = null;
        if ("payResult".equals(action) || "drawback".equals(action)) {
            g = gifts(state).get(req.param("payResult".equals(action) ? "BNO" : "_id", ""));
            if (g == null || !me.uid.equals(g.get("UID"))) {
                throw Refusal.failure(-1, "No such gift");
            }
        }
        if ("payResult".equals(action)) {
            g.put("ClientRet", req.intParam("Ret", 0));
            g.put("ClientDesc", req.param("Desc", ""));
            return model(g);
        } else if ("drawback".equals(action)) {
            if (((Integer) g.get("Status")) != 1) {
                throw Refusal.failure(-1, "Only a paid gift can be refunded");
            }
            g.put("Status", 2);
            return model(g);
        } else if ("records".equals(action)) {
            long before = req.longParam("Time", 0);
            if (before <= 0) {
                before = Long.MAX_VALUE;
            }
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(gifts(state).values());
            List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
            long last = 0;
            for (int i = all.size() - 1; i >= 0 && page.size() < PAGE; i--) {
                Map<String, Object> each = all.get(i);
                boolean mine = me.uid.equals(each.get("UID")) || (me.uid.equals(each.get("Obj")) && (Integer) each.get("Status") == 1);
                if (mine && (Long) each.get("Time") < before) {
                    page.add(model(each));
                    last = (Long) each.get("Time");
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("Data", page);
            m.put("LastTime", last);
            return m;
        }
        throw Refusal.unknown(action);
    }

    /**
     * A gift in the app's RedPacketModel shape.
     */
    private static Map<String, Object> model(Map<String, Object> g) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String key : new String[]{"BNO", "UID", "Obj", "OFee", "Msg", "PType", "Status", "Time"}) {
            m.put(key, g.get(key));
        }
        return m;
    }
}
