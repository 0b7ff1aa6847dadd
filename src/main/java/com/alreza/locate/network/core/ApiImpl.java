package com.alreza.locate.network.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One backend call: module and action (the URL is base + module + "/" + action), method 1 = read
 * (GET, parameters in the query) or 2 = write (POST form), whether it is signed, and its
 * parameters in the order they were added.
 */
public class ApiImpl {

    public static final int METHOD_READ = 1;
    public static final int METHOD_WRITE = 2;

    protected String module;
    protected String action;
    protected int method;
    protected boolean isSign;
    protected Map<String, String> params = new LinkedHashMap<String, String>();
    /**
     * A raw request body (uploads); null for a plain call. The parameters then go in the query.
     */
    protected byte[] body;
    protected String contentType;

    public ApiImpl(String module, String action, int method, boolean isSign) {
        this.module = module;
        this.action = action;
        this.method = method;
        this.isSign = isSign;
    }

    /**
     * Every value (String, int, long, float, double, JSONArray, ...) is sent as its text; null is
     * sent as "".
     */
    public void addParam(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
    }

    public String getModule() {
        return module;
    }

    public String getAction() {
        return action;
    }

    public int getMethod() {
        return method;
    }

    public boolean isSign() {
        return isSign;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }
}
