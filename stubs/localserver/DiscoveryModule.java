/*
 * Part of the replacement server (stands in for the app's backend): the "discovery" module - the
 * banners and notices of the "Find" tab (notices newest first, paged by their time), the guide and
 * help lists and the map ad settings. The content is stored state, seeded from
 * seed-discovery.json; links starting with "/" are answered on the server's own address, by
 * handle(HttpExchange): the items' pages, the fixed pages under PREFIX + "web/" that the app's
 * AppRecord names (the Pages list) and the pictures.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryModule implements Module, HttpHandler {
    /** Notices per page. */
    static final int PAGE_SIZE = 10;

    private final ServerState state;

    public DiscoveryModule(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        // Public content: no session needed.
        if ("banners".equals(action)) {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("Data", linked(list("Banners"), req));
            reply.put("Stay", content(state).getIntValue("Stay"));
            return reply;
        } else if ("notices".equals(action)) {
            return notices(req.param("Time", ""), req);
        } else if ("guides".equals(action)) {
            return dataReply(linked(list("Guides"), req));
        } else if ("helps".equals(action)) {
            return dataReply(linked(list("Helps"), req));
        } else if ("ad".equals(action)) {
            Map<String, Object> ad = new LinkedHashMap<String, Object>(content(state).getJSONObject("Ad"));
            for (String key : new String[]{"URI", "Url", "ImgUrl"}) {
                if (ad.get(key) instanceof String) {
                    ad.put(key, link((String) ad.get(key), req));
                }
            }
            return ad;
        }
        throw Refusal.failure(-1, "Unknown action");
    }

    /**
     * The newest PAGE_SIZE notices older than lastTime ("" = from the newest); LastTime is the
     * time of the last one given (the cursor sent back when there is none).
     */
    private Map<String, Object> notices(String lastTime, Request req) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(list("Notices"));
        Collections.sort(all, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return String.valueOf(b.get("Time")).compareTo(String.valueOf(a.get("Time")));
            }
        });
        List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
        String cursor = lastTime;
        for (Map<String, Object> n : all) {
            if (page.size() == PAGE_SIZE) {
                break;
            }
            String time = String.valueOf(n.get("Time"));
            if (lastTime.length() == 0 || time.compareTo(lastTime) < 0) {
                page.add(n);
                cursor = time;
            }
        }
        Map<String, Object> reply = dataReply(linked(page, req));
        reply.put("LastTime", cursor);
        return reply;
    }

    private static Map<String, Object> dataReply(Object data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("Data", data);
        return reply;
    }

    /**
     * Copies of the items with their links on this server.
     */
    private static List<Map<String, Object>> linked(List<Map<String, Object>> items, Request req) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : items) {
            Map<String, Object> m = new LinkedHashMap<String, Object>(item);
            for (String key : new String[]{"Url", "ImgUrl", "ShareImg"}) {
                if (m.get(key) instanceof String) {
                    m.put(key, link((String) m.get(key), req));
                }
            }
            out.add(m);
        }
        return out;
    }

    private static String link(String url, Request req) {
        String host = req.header("Host");
        return url.startsWith("/") && host != null ? "http://" + host + url : url;
    }

    private List<Map<String, Object>> list(String key) {
        JSONArray array = content(state).getJSONArray(key);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /**
     * The stored content: Stay, Banners, Notices, Guides, Helps, Pages and Ad, as in seed-discovery.json.
     * A test may change it in place.
     */
    public static JSONObject content(ServerState state) {
        Map<String, Object> data = state.moduleData("discovery");
        if (!data.containsKey("content")) {
            data.put("content", JSON.parseObject(new String(read("seed-discovery.json"), StandardCharsets.UTF_8)));
        }
        return (JSONObject) data.get("content");
    }

    /**
     * A page (/pages/..., /api/web/...) is made from the stored item with that Url: its Title and
     * Desc, and a link to the app's feedback screen where the item has Feedback. A picture
     * (/static/...) is the file of that name under stubs/localserver/static.
     */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = null;
        if (path.startsWith("/static/")) {
            out = read(path.substring(1));
        } else {
            synchronized (state) {
                for (String key : new String[]{"Banners", "Notices", "Guides", "Helps", "Pages"}) {
                    for (Map<String, Object> item : list(key)) {
                        if (path.equals(item.get("Url"))) {
                            String feedback = item.containsKey("Feedback")
                                    ? "<p><a href=\"javascript:alreza.onClickFeedback()\">Send us feedback</a></p>" : "";
                            out = ("<html><body><h1>" + item.get("Title") + "</h1><p>" + (item.containsKey("Desc") ? item.get("Desc") : "")
                                    + "</p>" + feedback + "</body></html>").getBytes(StandardCharsets.UTF_8);
                        }
                    }
                }
            }
        }
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    /**
     * The file of that name under localserver/ on the class path, else under stubs/localserver;
     * null when there is none.
     */
    private static byte[] read(String name) {
        try {
            InputStream in = DiscoveryModule.class.getClassLoader().getResourceAsStream("localserver/" + name);
            if (in == null && new File("stubs/localserver/" + name).isFile()) {
                in = new FileInputStream(new File("stubs/localserver/" + name));
            }
            if (in == null) {
                return null;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(name + " cannot be read", e);
        }
    }
}
