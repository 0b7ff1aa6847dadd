/*
 * Part of the replacement server (stands in for the app's backend): the "system" module - client
 * version checks, feedback and its replies, action-log uploads and news-share records
 * (SystemApi). The latest versions are kept in moduleData("system") under "ClientVer" and
 * "WristVer" (tests may change them).
 */
package localserver;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SystemModule implements Module {
    private final ServerState state;

    public SystemModule(ServerState state) {
        this.state = state;
        data().put("ClientVer", "1.0");
        data().put("WristVer", "1.0");
    }

    private Map<String, Object> data() {
        return state.moduleData("system");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) {
        if (!data().containsKey(name)) {
            data().put(name, new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) data().get(name);
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        Account me = req.user();
        if ("checkVersion".equals(action) || "checkWristVersion".equals(action)) {
            String latest = (String) data().get("checkVersion".equals(action) ? "ClientVer" : "WristVer");
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("ClientVer", latest);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("status", compare(latest, req.param("ClientVer", "")) > 0 ? 1 : 0);
            m.put("data", info);
            return m;
        } else if ("advice".equals(action)) {
            String con = req.param("Con", "").trim();
            if (con.isEmpty()) {
                throw Refusal.failure(-1, "The feedback is empty");
            }
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("UID", me == null ? "" : me.uid);
            entry.put("Con", con);
            entry.put("Contact", req.param("Contact", ""));
            entry.put("MID", req.param("MID", ""));
            entry.put("FAC", req.param("FAC", ""));
            entry.put("OS", req.param("OS", ""));
            entry.put("ClientVer", req.param("ClientVer", ""));
            entry.put("Time", ServerState.formatTime(System.currentTimeMillis()));
            entry.put("Reply", "");
            list("advice").add(entry);
            return null;
        } else if ("adviceList".equals(action)) {
            Account user = req.requireUser();
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> e : list("advice")) {
                if (user.uid.equals(e.get("UID"))) {
                    Map<String, Object> one = new LinkedHashMap<String, Object>();
                    one.put("Con", e.get("Con"));
                    one.put("Contact", e.get("Contact"));
                    one.put("Time", e.get("Time"));
                    one.put("Reply", e.get("Reply"));
                    mine.add(0, one);
                }
            }
            return GroupModule.one("Data", mine);
        } else if ("actList".equals(action)) {
            List<Object> acts;
            try {
                acts = JSON.parseArray(req.param("ActList", "[]"));
            } catch (Exception e) {
                throw Refusal.failure(-1, "ActList is not a JSON array");
            }
            for (Object act : acts) {
                Map<String, Object> entry = new LinkedHashMap<String, Object>();
                entry.put("UID", me == null ? "" : me.uid);
                entry.put("Act", act);
                list("actions").add(entry);
            }
            return GroupModule.one("Count", acts == null ? 0 : acts.size());
        } else if ("bsloc".equals(action)) {
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("UID", me == null ? "" : me.uid);
            entry.put("UNO", req.param("UNO", ""));
            entry.put("Type", req.intParam("Type", 0));
            entry.put("News", req.intParam("News", 0));
            entry.put("Title", req.param("Title", ""));
            entry.put("Url", req.param("Url", ""));
            list("bsloc").add(entry);
            return GroupModule.one("Url", req.param("Url", ""));
        }
        throw Refusal.unknown(action);
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"); missing or non-numeric
     * parts count as 0.
     */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("[^0-9]", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
