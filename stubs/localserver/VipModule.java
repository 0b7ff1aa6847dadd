/*
 * Part of the replacement server (stands in for the app's backend): the "vip" module - VIP and
 * ad-free price lists, orders and the client's payment reports. Orders are never paid here (see
 * Orders): a report only answers the buyer's current status.
 */
package localserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class VipModule implements Module {
    private final ServerState state;

    public VipModule(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        if ("priceList".equals(action)) {
            req.requireUser();
            return Orders.priceReply(state, kind(req));
        } else if ("order".equals(action)) {
            Account acc = req.requireUser();
            return Orders.create(state, acc, kind(req), req.intParam("Type", -1), req.intParam("PayType", 0), null);
        } else if ("payResult".equals(action)) {
            Account acc = req.requireUser();
            Map<String, Object> order = Orders.report(state, acc, req, Orders.VIP, Orders.AD_FREE);
            boolean adFree = Orders.AD_FREE.equals(order.get("Kind"));
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("Order", order.get("Order"));
            reply.put("Paid", Orders.isPaid(order) ? 1 : 0);
            reply.put("Status", (adFree ? isAdFree(acc) : isVip(acc)) ? 1 : 0);
            return reply;
        }
        throw Refusal.failure(-1, "Unknown action");
    }

    /**
     * IsAd 1 = the ad-free packages, else VIP.
     */
    private static String kind(Request req) {
        return req.intParam("IsAd", 0) == 1 ? Orders.AD_FREE : Orders.VIP;
    }

    /**
     * VIP is on while the account's flag is set and its expiry (if any) has not passed.
     */
    public static boolean isVip(Account acc) {
        return acc.vip == 1 && notExpired(acc.props.get("VipExpire"));
    }

    public static boolean isAdFree(Account acc) {
        Object flag = acc.props.get("AdFree");
        return flag instanceof Number && ((Number) flag).intValue() == 1 && notExpired(acc.props.get("AdFreeExpire"));
    }

    private static boolean notExpired(Object expire) {
        return !(expire instanceof Number) || ((Number) expire).longValue() > System.currentTimeMillis();
    }
}
