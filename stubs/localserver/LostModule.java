/*
 * Part of the replacement server (stands in for the app's backend): the "lost" module - posts
 * about lost people (commit), their images (img) and the list of published posts (list) (LostApi).
 * A post is published only after staff review: approve(state, id) (staff / tests) does that.
 */
package localserver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps lost-person posts as a list of maps in the shared state's "lost" module data. commit
 * appends an unapproved post with PubSeq 0. approve is a Java call that handle never makes: it
 * sets Approved and gives the post a fresh PubSeq from state.nextId(). list walks the posts from
 * the most recently stored back, skips unapproved posts and those at or past the Time cursor,
 * stops at PAGE entries and returns the last PubSeq as the next cursor. page and list need no
 * login, while img and commit call requireUser first.
 */
public class LostModule implements Module {
    /**
     * Posts per page of lost/list.
     */
    static final int PAGE = 10;

    private final ServerState state;

    public LostModule(ServerState state) {
        this.state = state;
    }

    /**
     * All posts, oldest first. Each: ID, UID, Content, Img, Name, Sex, BD, LAddr, LTime, Contact,
     * Phone, Created (ms), Approved (bool), PubSeq (publication order, the paging cursor LastTime).
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> posts(ServerState state) {
        Map<String, Object> data = state.moduleData("lost");
        if (!data.containsKey("posts")) {
            data.put("posts", new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) data.get("posts");
    }

    /**
     * Staff review: publishes the post; false when there is no such post.
     */
    public static boolean approve(ServerState state, String id) {
        synchronized (state) {
            for (Map<String, Object> p : posts(state)) {
                if (p.get("ID").equals(id)) {
                    p.put("Approved", true);
                    p.put("PubSeq", state.nextId());
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        if ("list".equals(action)) {
            // The app URL-encodes the cursor itself before sending it.
            String cursor = URLDecoder.decode(req.param("Time", ""), "UTF-8");
            long before = cursor.isEmpty() ? Long.MAX_VALUE : Long.parseLong(cursor);
            String base = "http://" + req.header("Host") + LocalServer.PREFIX;
            List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
            String last = cursor;
            List<Map<String, Object>> all = posts(state);
            for (int i = all.size() - 1; i >= 0 && page.size() < PAGE; i--) {
                Map<String, Object> p = all.get(i);
                if (!Boolean.TRUE.equals(p.get("Approved")) || (Long) p.get("PubSeq") >= before) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("Name", p.get("Name"));
                m.put("Sex", p.get("Sex"));
                m.put("LTime", p.get("LTime"));
                m.put("LAddr", p.get("LAddr"));
                m.put("Content", p.get("Content"));
                m.put("Phone", p.get("Phone"));
                m.put("Img", p.get("Img"));
                m.put("Share", base + "lost/page?ID=" + p.get("ID"));
                page.add(m);
                last = String.valueOf(p.get("PubSeq"));
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("Data", page);
            m.put("LastTime", last);
            return m;
        } else if ("page".equals(action)) {
            for (Map<String, Object> p : posts(state)) {
                if (p.get("ID").equals(req.param("ID")) && Boolean.TRUE.equals(p.get("Approved"))) {
                    return "<html><body><h3>" + p.get("Name") + "</h3><p>" + p.get("LTime") + " " + p.get("LAddr")
                            + "</p><p>" + p.get("Content") + "</p><p>" + p.get("Phone") + "</p></body></html>";
                }
            }
            return "<html><body><p>No such post.</p></body></html>";
        }
        Account me = req.requireUser();
        if ("img".equals(action)) {
            byte[] body = req.body();
            if (body == null || body.length == 0) {
                throw Refusal.failure(-1, "Empty image");
            }
            return GroupModule.one("ImgID", state.putImage(body));
        } else if ("commit".equals(action)) {
            String content = req.param("Content", "").trim();
            if (content.isEmpty() || req.param("Name", "").trim().isEmpty()) {
                throw Refusal.failure(-1, "Name and description are required");
            }
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("ID", "l" + state.nextId());
            p.put("UID", me.uid);
            p.put("Content", content);
            p.put("Img", req.param("Img", ""));
            p.put("Name", req.param("Name", ""));
            p.put("Sex", req.intParam("Sex", 0));
            p.put("BD", req.param("BD", ""));
            p.put("LAddr", req.param("LAddr", ""));
            p.put("LTime", req.param("LTime", ""));
            p.put("Contact", req.param("Contact", ""));
            p.put("Phone", req.param("Phone", ""));
            p.put("Created", System.currentTimeMillis());
            p.put("Approved", false);
            p.put("PubSeq", 0L);
            posts(state).add(p);
            return GroupModule.one("ID", p.get("ID"));
        }
        throw Refusal.unknown(action);
    }
}
