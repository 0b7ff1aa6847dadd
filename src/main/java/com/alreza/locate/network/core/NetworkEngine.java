/*
 * Builds the HTTP request for an ApiImpl, executes it on the shared AndroidAsync client, and
 * passes the parsed reply to deliver. deliver works out the result code and routes the reply to
 * onCompleted or onFailure. Connect and progress events go straight through with the module and
 * action attached. The single instance keeps the application context and reads the session token
 * from it each time a request is built.
 */
package com.alreza.locate.network.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.alreza.locate.AppRecord;
import com.alreza.locate.R;
import com.alreza.locate.network.callback.IRequestCallbackWrapper;
import com.alreza.locate.network.parser.VoidParser;
import com.alreza.locate.utils.Logger;
import com.alreza.locate.utils.SettingsHelper;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.StreamBody;
import com.koushikdutta.async.http.callback.RequestCallback;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.JSONObjectParser;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs ApiImpl calls against the backend (AppRecord.apiBaseUrl) with AndroidAsync and turns each
 * reply into a result code plus a parsed body, or a failure with readable text.
 * <p>
 * Reply: header "ret" = result code (0 success), header "err" = URL-encoded UTF-8 message.
 * HTTP 200 completes with ret and the body; any other status fails with ret and the message.
 * The session token (SettingsHelper) goes in the "Token" header; a signed call adds "Time" and
 * "Sign" = Base64(HMAC-SHA1("sign:" + token, module + "/" + action + "|" + Time)).
 */
public class NetworkEngine {

    /**
     * No reply (no connection, timeout, broken transfer).
     */
    public static final int CODE_NETWORK = -1000;
    /**
     * A reply whose body could not be parsed.
     */
    public static final int CODE_BAD_REPLY = -1001;

    /**
     * The two fixed body parsers: JsonSimpleParser gives an org.json.JSONObject, JsonNullParser no
     * value (Void).
     */
    public enum ResponseParser {
        JsonSimpleParser,
        JsonNullParser;

        /**
         * Each call returns a new parser instance.
         */
        public AsyncParser getParser() {
            return this == JsonNullParser ? new VoidParser() : new JSONObjectParser();
        }
    }

    private static NetworkEngine instance = null;
    private Context context;
    private AsyncHttpClient client;

    public static NetworkEngine getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (NetworkEngine.class) {
            if (instance == null) {
                // The application context is kept when there is one, so the singleton does not
                // hold on to the caller's context.
                instance = new NetworkEngine(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
        }
        return instance;
    }

    private NetworkEngine(Context context) {
        this.context = context;
        this.client = AsyncHttpClient.getDefaultInstance();
    }

    /**
     * The parser decides the result type; a null callback still sends the request and logs the
     * reply.
     */
    public <T> SimpleFuture<T> execute(final ApiImpl api, AsyncParser<T> parser, final IRequestCallbackWrapper<T> callback) {
        AsyncHttpRequest request = buildRequest(api);
        return client.execute(request, parser, new RequestCallback<T>() {
            @Override
            public void onConnect(AsyncHttpResponse response) {
                if (callback != null) {
                    callback.onConnect(response, api.getModule(), api.getAction());
                }
            }

            @Override
            public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
                if (callback != null) {
                    callback.onProgress(response, downloaded, total, api.getModule(), api.getAction());
                }
            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, T result) {
                deliver(api, e, response, result, callback);
            }
        });
    }

    private <T> void deliver(ApiImpl api, Exception e, AsyncHttpResponse response, T result, IRequestCallbackWrapper<T> callback) {
        String module = api.getModule();
        String action = api.getAction();
        // A null response means nothing came back at all, e.g. no connection or a timeout.
        if (response == null) {
            Logger.e("NetworkEngine", module + "/" + action + " no reply", e);
            if (callback != null) {
                callback.onFailure(e, null, CODE_NETWORK, context.getString(R.string.network_error), module, action);
            }
            return;
        }
        int ret;
        try {
            // A missing "ret" header makes get return null, and the trim throws. The catch then
            // derives ret from the status: 200 gives 0, 404 gives -404.
            ret = Integer.parseInt(response.headers().get("ret").trim());
        } catch (Exception ex) {
            ret = response.code() == 200 ? 0 : -response.code();
        }
        String err = null;
        // A missing or badly encoded "err" header leaves err null.
        try {
            String header = response.headers().get("err");
            if (header != null) {
                err = URLDecoder.decode(header, "UTF-8");
            }
        } catch (Exception ex) {
            err = null;
        }
        Logger.d("NetworkEngine", module + "/" + action + " -> " + response.code() + " ret " + ret + (err != null ? " " + err : ""));
        if (callback == null) {
            return;
        }
        // Status is checked before e: a non-200 reply fails with the server's ret even if the body
        // also failed to parse. A 200 reply with a parse error fails with CODE_BAD_REPLY. A 200
        // reply with a nonzero ret still goes to onCompleted.
        if (response.code() != 200) {
            callback.onFailure(e, response, ret, err != null ? err : context.getString(R.string.network_error), module, action);
        } else if (e != null) {
            callback.onFailure(e, response, CODE_BAD_REPLY, context.getString(R.string.network_bad_reply), module, action);
        } else {
            callback.onCompleted(null, response, ret, result, module, action);
        }
    }

    private AsyncHttpRequest buildRequest(ApiImpl api) {
        String url = AppRecord.apiBaseUrl + api.getModule() + "/" + api.getAction();
        String query = encode(api.getParams());
        // A request with a body is always POST, even if its method is READ.
        boolean write = api.getMethod() != ApiImpl.METHOD_READ || api.getBody() != null;
        byte[] body = api.getBody();
        String contentType = api.getContentType();
        // A write with no raw body sends the parameters as a form body. Otherwise, a GET or an
        // upload carrying bytes, they go in the URL. For example, an ApiImplLostImage with one
        // parameter posts the PNG body to lost/<action>?key=value.
        if (body == null && write) {
            body = bytes(query);
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        } else if (query.length() > 0) {
            url += "?" + query;
        }
        AsyncHttpRequest request = new AsyncHttpRequest(Uri.parse(url), write ? "POST" : "GET");
        if (body != null) {
            request.setBody(new StreamBody(new ByteArrayInputStream(body), body.length).setContentType(contentType));
        }
        // The token is read per request, so a login or logout takes effect on the next call.
        String token = SettingsHelper.getInstance(context).getToken();
        if (!TextUtils.isEmpty(token)) {
            request.setHeader("Token", token);
        }
        if (api.isSign()) {
            // Time is in milliseconds, and the same string goes in the header and in the signed
            // text, e.g. "user/info|<Time>".
            String time = String.valueOf(System.currentTimeMillis());
            request.setHeader("Time", time);
            request.setHeader("Sign", sign(token, api.getModule() + "/" + api.getAction() + "|" + time));
        }
        return request;
    }

    private static String sign(String token, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // A null token is keyed as "sign:" alone. Any failure returns "", so the Sign header
            // is then empty.
            mac.init(new SecretKeySpec(bytes("sign:" + (token == null ? "" : token)), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(bytes(text)), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e("NetworkEngine", "sign", e);
            return "";
        }
    }

    /**
     * Keeps the LinkedHashMap insertion order. URLEncoder encodes a space as "+", so {Account: "a
     * b"} gives "Account=a+b". After an encoding error, the pairs built so far are returned.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            Logger.e("NetworkEngine", "encode", e);
        }
        return sb.toString();
    }

    private static byte[] bytes(String s) {
        try {
            // UTF-8 is used when available, otherwise the platform default charset.
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            return s.getBytes();
        }
    }
}
