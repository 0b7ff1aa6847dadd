/*
 * Part of the replacement server (stands in for the app's backend): the "share" module - location
 * sharing by link. A user creates a link valid for some minutes (create); whoever opens it
 * (page) can send their position back through it (report); the owner reads those positions
 * (info) and tells how the sharing went (update).
 */
package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareModule implements Module {
    private final ServerState state;

    public ShareModule(ServerState state) {
        this.state = state;
    }

    /**
     * All shares by ShareID, oldest first. Each: ShareID, UID, Minutes, Msg, ShareType, Created,
     * Expire (ms), AddTime, Action, Void, Addrs (the reported positions).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, Object>> shares(ServerState state) {
        Map<String, Object> data = state.moduleData("share");
        if (!data.containsKey("shares")) {
            data.put("shares", new LinkedHashMap<String, Map<String, Object>>());
        }
        return (Map<String, Map<String, Object>>) data.get("shares");
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object handle(String action, Request req) throws Exception {
        if ("page".equals(action) || "report".equals(action)) {
            Map<String, Object> share = shares(state).get(req.param("ShareID", ""));
            boolean valid = share != null && !Boolean.TRUE.equals(share.get("Void"))
                    && System.currentTimeMillis() < (Long) share.get("Expire");
            if ("page".equals(action)) {
                if (!valid) {
                    return "<html><body><p>This link has expired.</p></body></html>";
                }
                Account owner = state.account((String) share.get("UID"));
                // The visitor's browser sends its position back through share/report.
                return "<html><body><h3>" + escape(owner == null ? "" : owner.name) + "</h3><p>"
                        + escape((String) share.get("Msg")) + "</p><p id=\"s\"></p><script>"
                        + "navigator.geolocation.getCurrentPosition(function(p){var x=new XMLHttpRequest();"
                        + "x.open('POST','report');x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                        + "x.send('ShareID=" + share.get("ShareID") + "&Lat='+p.coords.latitude+'&Lon='+p.coords.longitude"
                        + "+'&Radius='+p.coords.accuracy);document.getElementById('s').textContent='Location sent';});"
                        + "</script></body></html>";
            }
            if (!valid) {
                throw Refusal.failure(-1, "This link has expired");
            }
            Map<String, Object> addr = new LinkedHashMap<String, Object>();
            addr.put("ShareID", share.get("ShareID"));
            addr.put("Lat", String.valueOf(req.doubleParam("Lat", 0)));
            addr.put("Lon", String.valueOf(req.doubleParam("Lon", 0)));
            addr.put("Radius", String.valueOf(req.floatParam("Radius", 0)));
            addr.put("UT", ServerState.formatTime(System.currentTimeMillis()));
            addr.put("Addr", req.param("Addr", ""));
            ((List<Map<String, Object>>) share.get("Addrs")).add(addr);
            return null;
        }
        Account me = req.requireUser();
        if ("create".equals(action)) {
            int minutes = req.intParam("Time", 0);
            if (minutes <= 0) {
                throw Refusal.failure(-1, "Choose how long to share");
            }
            long now = System.currentTimeMillis();
            Map<String, Object> share = new LinkedHashMap<String, Object>();
            share.put("ShareID", "sh" + state.nextId());
            share.put("UID", me.uid);
            share.put("Minutes", minutes);
            share.put("Msg", req.param("Msg", ""));
            share.put("ShareType", req.intParam("ShareType", 0));
            share.put("Created", now);
            share.put("Expire", now + minutes * 60000L);
            share.put("AddTime", 0);
            share.put("Action", 0);
            share.put("Void", false);
            share.put("Addrs", new ArrayList<Map<String, Object>>());
            shares(state).put((String) share.get("ShareID"), share);
            String base = "http://" + req.header("Host") + LocalServer.PREFIX;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("ShareID", share.get("ShareID"));
            m.put("Title", me.name + " wants to know where you are");
            m.put("Url", base + "share/page?ShareID=" + share.get("ShareID"));
            m.put("Content", share.get("Msg").toString().isEmpty() ? "Open the link to send your location" : share.get("Msg"));
            m.put("ImgUrl", me.imgId.isEmpty() ? "" : base + "image/get?ImgID=" + me.imgId);
            return m;
        } else if ("info".equals(action)) {
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> share : shares(state).values()) {
                if (me.uid.equals(share.get("UID"))) {
                    data.addAll(0, (List<Map<String, Object>>) share.get("Addrs"));
                }
            }
            return GroupModule.one("Data", data);
        } else if ("update".equals(action)) {
            Map<String, Object> share = shares(state).get(req.param("ShareID", ""));
            if (share == null || !me.uid.equals(share.get("UID"))) {
                throw Refusal.failure(-1, "No such share");
            }
            int addTime = req.intParam("AddTime", 0);
            share.put("AddTime", addTime);
            share.put("Action", req.intParam("Action", 0));
            if (addTime < 0) {
                share.put("Void", true);
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("ShareID", share.get("ShareID"));
            m.put("Void", Boolean.TRUE.equals(share.get("Void")) ? 1 : 0);
            return m;
        }
        throw Refusal.unknown(action);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
