/*
 * Part of the replacement server (stands in for the app's backend): one request as a module sees
 * it (parameters, headers, raw body, session user).
 */
package localserver;

import java.util.Map;

public class Request {
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final byte[] body;
    private final ServerState state;
    private final String token;
    private final Account user;

    Request(Map<String, String> params, Map<String, String> headers, byte[] body, ServerState state) {
        this.params = params;
        this.headers = headers;
        this.body = body;
        this.state = state;
        this.token = headers.get("token");
        this.user = state.sessionUser(token);
    }

    /**
     * The value sent under name, null when it was not sent.
     */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (Exception e) {
            try {
                return (int) Double.parseDouble(params.get(name).trim());
            } catch (Exception e2) {
                return def;
            }
        }
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public double doubleParam(String name, double def) {
        try {
            return Double.parseDouble(params.get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public float floatParam(String name, float def) {
        return (float) doubleParam(name, def);
    }

    /**
     * The raw request body of an upload (e.g. an image), null for a form or a GET.
     */
    public byte[] body() {
        return body;
    }

    /**
     * A request header; names are matched without regard to case.
     */
    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /**
     * The session token the app sent (header "Token"), null when none.
     */
    public String token() {
        return token;
    }

    public ServerState state() {
        return state;
    }

    /**
     * The account of the session, null when the request carries no valid token.
     */
    public Account user() {
        return user;
    }

    /**
     * The account of the session; refuses (failure ret -100) when there is none.
     */
    public Account requireUser() {
        if (user == null) {
            throw Refusal.failure(-100, "Please log in first");
        }
        return user;
    }
}
