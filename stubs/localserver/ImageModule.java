/*
 * Part of the replacement server (stands in for the app's backend): the "image" module — stores
 * uploaded images (and chat recordings) by id and serves their bytes; an upload of Type 2 becomes
 * the uploader's avatar.
 */
package localserver;

import java.util.HashMap;
import java.util.Map;

public class ImageModule implements Module {
    static final int TYPE_AVATAR = 2;

    private final ServerState state;

    public ImageModule(ServerState state) {
        this.state = state;
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        if ("upload".equals(action)) {
            Account acc = req.requireUser();
            byte[] body = req.body();
            if (body == null || body.length == 0) {
                throw Refusal.failure(-1, "Empty image");
            }
            String id = state.putImage(body);
            if (req.intParam("Type", 0) == TYPE_AVATAR) {
                acc.imgId = id;
            }
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("ImgID", id);
            return m;
        } else if ("get".equals(action)) {
            byte[] bytes = state.image(req.param("ImgID", ""));
            if (bytes == null) {
                throw Refusal.failure(-1, "No such image");
            }
            return bytes;
        }
        throw Refusal.unknown(action);
    }
}
