/*
 * Part of the replacement server (stands in for the app's backend): the "fence" module - the
 * geofences (safe regions) of a group, each a circle (Lat, Lon, Radius in metres) with a name.
 * Every member of the group may list them; only the group's creator may add, change or delete one.
 */
package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FenceModule implements Module {
    private final ServerState state;

    public FenceModule(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        Account user = req.requireUser();
        Group group = state.group(req.param("GID", ""));
        if (group == null || group.member(user.uid) == null) {
            throw Refusal.failure(-1, "Unknown group");
        }
        List<Map<String, Object>> fences = fences(state, group.gid);
        if ("list".equals(action)) {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("Data", new ArrayList<Map<String, Object>>(fences));
            return reply;
        }
        if (!user.uid.equals(group.creator)) {
            throw Refusal.failure(-1, "Only the group's creator may change its fences");
        }
        if ("set".equals(action)) {
            String name = req.param("Name", "").trim();
            int radius = req.intParam("Radius", 0);
            double lat = req.doubleParam("Lat", 0);
            double lon = req.doubleParam("Lon", 0);
            if (name.length() == 0) {
                throw Refusal.failure(-1, "The fence needs a name");
            }
            if (radius <= 0 || lat < -90 || lat > 90 || lon < -180 || lon > 180) {
                throw Refusal.failure(-1, "Invalid fence area");
            }
            String fenceId = req.param("FenceID", "");
            Map<String, Object> fence;
            if (fenceId.length() == 0) {
                fence = new LinkedHashMap<String, Object>();
                fence.put("FenceID", "F" + state.nextId());
                fences.add(fence);
            } else {
                fence = find(fences, fenceId);
            }
            fence.put("Name", name);
            fence.put("Lat", lat);
            fence.put("Lon", lon);
            fence.put("Radius", radius);
            return fence;
        } else if ("del".equals(action)) {
            fences.remove(find(fences, req.param("FenceID", "")));
            return null;
        }
        throw Refusal.unknown(action);
    }

    private static Map<String, Object> find(List<Map<String, Object>> fences, String fenceId) throws Refusal {
        for (Map<String, Object> fence : fences) {
            if (fenceId.equals(fence.get("FenceID"))) {
                return fence;
            }
        }
        throw Refusal.failure(-1, "Unknown fence");
    }

    /**
     * A group's fences in the order they were added (created empty): each {FenceID, Name, Lat,
     * Lon, Radius}.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> fences(ServerState state, String gid) {
        Map<String, Object> data = state.moduleData("fence");
        if (!data.containsKey(gid)) {
            data.put(gid, new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) data.get(gid);
    }
}
