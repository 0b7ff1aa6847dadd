/*
 * Part of the replacement server (stands in for the app's backend): the order book shared by the
 * "vip", "vedio" and "device" modules, with their price lists.
 *
 * BILLING STAND-IN: no HTTP action ever pays an order. A payment the client reports (Ret 1) is
 * only recorded; an order counts as paid only after a test's own Java call to markPaid(...).
 */
package localserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Orders {
    /** Kinds of order, also the key of their price list. */
    public static final String VIP = "vip";
    public static final String AD_FREE = "adfree";
    public static final String CALL = "call";
    public static final String DEVICE = "device";

    private Orders() {
    }

    /**
     * The packages of one kind: each {Type, Fee, OFee, Desc} plus Amount, what it buys (months of
     * VIP / ad-free / device service, minutes of calls). Kept in the state so a test may change it.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> priceList(ServerState state, String kind) {
        Map<String, Object> data = state.moduleData("orders");
        String key = "prices." + kind;
        if (!data.containsKey(key)) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            if (VIP.equals(kind)) {
                list.add(price(1, "15", "20", "1 month VIP", 1));
                list.add(price(2, "40", "60", "3 months VIP", 3));
                list.add(price(3, "150", "240", "12 months VIP", 12));
            } else if (AD_FREE.equals(kind)) {
                list.add(price(1, "6", "10", "1 month without ads", 1));
                list.add(price(2, "50", "120", "12 months without ads", 12));
            } else if (CALL.equals(kind)) {
                list.add(price(1, "10", "10", "100 call minutes", 100));
                list.add(price(2, "45", "50", "500 call minutes", 500));
            } else if (DEVICE.equals(kind)) {
                list.add(price(1, "30", "36", "3 months device service", 3));
                list.add(price(2, "100", "144", "12 months device service", 12));
            }
            data.put(key, list);
        }
        return (List<Map<String, Object>>) data.get(key);
    }

    private static Map<String, Object> price(int type, String fee, String oFee, String desc, int amount) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Type", type);
        m.put("Fee", fee);
        m.put("OFee", oFee);
        m.put("Desc", desc);
        m.put("Amount", amount);
        return m;
    }

    /**
     * The price list as the client sees it: {Data: [{Type, Fee, OFee, Desc}]}.
     */
    public static Map<String, Object> priceReply(ServerState state, String kind) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : priceList(state, kind)) {
            Map<String, Object> m = new LinkedHashMap<String, Object>(p);
            m.remove("Amount");
            data.add(m);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("Data", data);
        return reply;
    }

    /**
     * All orders by order number, oldest first. Each: Order, Kind, Type, Fee, Desc, Amount,
     * PayType, UID, Target (device UID or ""), Time, Paid, and the client's last report
     * (ClientRet, ClientDesc).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, Object>> all(ServerState state) {
        Map<String, Object> data = state.moduleData("orders");
        if (!data.containsKey("orders")) {
            data.put("orders", new LinkedHashMap<String, Map<String, Object>>());
        }
        return (Map<String, Map<String, Object>>) data.get("orders");
    }

    /**
     * A new unpaid order of the buyer for package type of kind. Replies {Order, Fee, Desc, PayType}.
     */
    public static Map<String, Object> create(ServerState state, Account buyer, String kind, int type, int payType, String target)
            throws Refusal {
        Map<String, Object> price = null;
        for (Map<String, Object> p : priceList(state, kind)) {
            if (((Number) p.get("Type")).intValue() == type) {
                price = p;
            }
        }
        if (price == null) {
            throw Refusal.failure(-1, "Unknown package");
        }
        if (payType != 1 && payType != 2) {
            throw Refusal.failure(-1, "Unknown payment type");
        }
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("Order", "O" + state.nextId());
        order.put("Kind", kind);
        order.put("Type", type);
        order.put("Fee", price.get("Fee"));
        order.put("Desc", price.get("Desc"));
        order.put("Amount", price.get("Amount"));
        order.put("PayType", payType);
        order.put("UID", buyer.uid);
        order.put("Target", target == null ? "" : target);
        order.put("Time", System.currentTimeMillis());
        order.put("Paid", false);
        all(state).put((String) order.get("Order"), order);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("Order", order.get("Order"));
        reply.put("Fee", order.get("Fee"));
        reply.put("Desc", order.get("Desc"));
        reply.put("PayType", payType);
        return reply;
    }

    /**
     * Records what the buyer's payment app said about one of their orders of these kinds. It pays
     * nothing. Returns the order.
     */
    public static Map<String, Object> report(ServerState state, Account buyer, Request req, String... kinds) throws Refusal {
        Map<String, Object> order = all(state).get(req.param("Order", ""));
        if (order == null || !buyer.uid.equals(order.get("UID")) || !Arrays.asList(kinds).contains(order.get("Kind"))) {
            throw Refusal.failure(-1, "Unknown order");
        }
        order.put("ClientRet", req.intParam("Ret", 0));
        order.put("ClientDesc", req.param("Desc", ""));
        return order;
    }

    public static boolean isPaid(Map<String, Object> order) {
        return Boolean.TRUE.equals(order.get("Paid"));
    }

    /**
     * FOR TESTS ONLY (no HTTP action calls it): marks the order paid and gives what it bought -
     * VIP or ad-free months to the buyer, call minutes or service months to the device.
     */
    public static void markPaid(ServerState state, String orderNo) {
        synchronized (state) {
            Map<String, Object> order = all(state).get(orderNo);
            if (order == null || isPaid(order)) {
                return;
            }
            order.put("Paid", true);
            String kind = (String) order.get("Kind");
            int amount = ((Number) order.get("Amount")).intValue();
            long month = 30L * 24 * 60 * 60 * 1000;
            if (VIP.equals(kind)) {
                Account buyer = state.account((String) order.get("UID"));
                buyer.vip = 1;
                buyer.props.put("VipExpire", extend(buyer.props.get("VipExpire"), amount * month));
            } else if (AD_FREE.equals(kind)) {
                Account buyer = state.account((String) order.get("UID"));
                buyer.props.put("AdFree", 1);
                buyer.props.put("AdFreeExpire", extend(buyer.props.get("AdFreeExpire"), amount * month));
            } else if (CALL.equals(kind)) {
                Account device = state.account((String) order.get("Target"));
                Object minutes = device.props.get("CallMinutes");
                device.props.put("CallMinutes", (minutes == null ? 0 : ((Number) minutes).intValue()) + amount);
            } else if (DEVICE.equals(kind)) {
                Account device = state.account((String) order.get("Target"));
                device.props.put("ServiceExpire", extend(device.props.get("ServiceExpire"), amount * month));
            }
        }
    }

    private static long extend(Object expire, long span) {
        long from = Math.max(System.currentTimeMillis(), expire == null ? 0 : ((Number) expire).longValue());
        return from + span;
    }
}
