/*
 * Stands in for the app's backend server, which cannot be had: a small HTTP server on 127.0.0.1
 * that keeps its state in memory (ServerState) and answers the app's module/action calls
 * (http://127.0.0.1:<port>/api/<module>/<action>) in the wire format of the app's NetworkEngine:
 * header "ret" (0 = success), header "err" (URL-encoded UTF-8 message), a JSON body; and the web
 * pages and pictures the app opens (DiscoveryModule.handle).
 * Runs alone (main) or inside tests: LocalServer.start(port).
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LocalServer {
    public static final int DEFAULT_PORT = 18760;
    /**
     * Path prefix of every call; the app's AppRecord.apiBaseUrl ends with it.
     */
    public static final String PREFIX = "/api/";

    private final ServerState state;
    private final Map<String, Module> modules = new HashMap<String, Module>();
    private HttpServer server;

    private LocalServer(ServerState state) {
        this.state = state;
        registerModules();
    }

    /**
     * The one place modules are registered, by module name (the first ApiImpl argument).
     */
    private void registerModules() {
        register("group", new GroupModule(state));
        register("pos", new PosModule(state));
        register("share", new ShareModule(state));
        register("system", new SystemModule(state));
        register("lost", new LostModule(state));
        register("redpack", new RedPackModule(state));
        register("msg", new MsgModule(state));
        register("user", new UserModule(state));
        register("chat", new ChatModule(state));
        register("message", new MessageModule(state));
        register("image", new ImageModule(state));
        register("push", new PushModule(state));
        register("device", new DeviceModule(state));
        register("discovery", new DiscoveryModule(state));
        register("vip", new VipModule(state));
        register("vedio", new VedioModule(state));
        register("fence", new FenceModule(state));
    }

    public void register(String name, Module module) {
        modules.put(name, module);
    }

    /**
     * Starts a server with the seed accounts on 127.0.0.1:port (0 = any free port).
     */
    public static LocalServer start(int port) throws IOException {
        ServerState state = new ServerState();
        state.loadDefaultSeed();
        return start(port, state);
    }

    /**
     * Starts a server on 127.0.0.1:port over the given state.
     */
    public static LocalServer start(int port, ServerState state) throws IOException {
        LocalServer s = new LocalServer(state);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext(PREFIX, s.new Dispatcher());
        for (String path : new String[]{PREFIX + "web/", "/pages/", "/static/"}) {
            s.server.createContext(path, (HttpHandler) s.modules.get("discovery"));
        }
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The value for the app's AppRecord.apiBaseUrl, e.g. "http://127.0.0.1:18760/api/".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public ServerState state() {
        return state;
    }

    public Module module(String name) {
        return modules.get(name);
    }

    /**
     * Runs the server alone: java localserver.LocalServer [port]
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        LocalServer s = start(port);
        System.out.println("Local server for the app's backend at " + s.baseUrl()
                + " (" + s.state.accounts.size() + " seed accounts)");
    }

    /**
     * The HMAC-SHA1 the app's NetworkEngine puts in the "Sign" header of a signed call.
     */
    static String sign(String token, String module, String action, String time) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(("sign:" + (token == null ? "" : token)).getBytes("UTF-8"), "HmacSHA1"));
        byte[] raw = mac.doFinal((module + "/" + action + "|" + time).getBytes("UTF-8"));
        return java.util.Base64.getEncoder().encodeToString(raw);
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            int status = 200;
            int ret = 0;
            String err = null;
            Object result = null;
            try {
                String path = ex.getRequestURI().getPath().substring(PREFIX.length());
                int slash = path.indexOf('/');
                String moduleName = slash < 0 ? path : path.substring(0, slash);
                String action = slash < 0 ? "" : path.substring(slash + 1);
                Map<String, String> headers = new HashMap<String, String>();
                for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                    if (!e.getValue().isEmpty()) {
                        headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
                    }
                }
                Map<String, String> params = new LinkedHashMap<String, String>();
                parseQuery(ex.getRequestURI().getRawQuery(), params);
                byte[] body = readAll(ex.getRequestBody());
                String type = headers.get("content-type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseQuery(new String(body, "UTF-8"), params);
                    body = null;
                } else if (body.length == 0) {
                    body = null;
                }
                Module module = modules.get(moduleName);
                if (module == null) {
                    status = 404;
                    throw Refusal.failure(-404, "Unknown module: " + moduleName);
                }
                String signText = headers.get("sign");
                if (signText != null && !signText.equals(sign(headers.get("token"), moduleName, action, headers.get("time")))) {
                    throw Refusal.failure(-1, "Signature mismatch");
                }
                synchronized (state) {
                    Request req = new Request(params, headers, body, state);
                    result = module.handle(action, req);
                }
            } catch (Refusal r) {
                ret = r.ret;
                err = r.getMessage();
                if (r.failure && status == 200) {
                    status = r.ret == -100 ? 401 : 400;
                }
                result = null;
            } catch (Exception e) {
                status = 500;
                ret = -500;
                err = "Server error: " + e;
                result = null;
            }
            byte[] out;
            String contentType;
            if (result instanceof byte[]) {
                out = (byte[]) result;
                contentType = "application/octet-stream";
            } else if (result instanceof String) {
                out = ((String) result).getBytes("UTF-8");
                contentType = "text/plain; charset=utf-8";
            } else {
                out = (result == null ? "{}" : JSON.toJSONString(result)).getBytes("UTF-8");
                contentType = "application/json; charset=utf-8";
            }
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", contentType);
            h.set("ret", String.valueOf(ret));
            if (err != null) {
                h.set("err", URLEncoder.encode(err, "UTF-8"));
            }
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
    }
}
