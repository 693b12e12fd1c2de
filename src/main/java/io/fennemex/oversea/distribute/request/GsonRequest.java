/*
 * A Volley request that posts its params as a form and turns the reply body into an object of the
 * given type. Volley calls getParams when sending and parseNetworkResponse on a worker thread,
 * then deliverResponse with the parsed value, which hands it to the listener. A parse failure
 * reaches the error listener as a ParseError instead.
 */
package io.fennemex.oversea.distribute.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends params as a form and parses the reply body into type with Gson.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * One Gson shared by all requests; Gson is thread-safe, so parses on Volley's network threads
     * can use it at once.
     */
    private static final Gson GSON = new Gson();

    private final Response.Listener<T> listener;
    private final Map<String, String> params;
    /**
     * A Type rather than a Class, so generic targets such as a list of some class can be parsed.
     */
    private final Type type;

    public GsonRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener,
                       Map<String, String> params, Type type) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.type = type;
        // API replies are never reused.
        setShouldCache(false);
    }

    /**
     * UriHelper leaves unset values as null, which Volley refuses, so they go out as "".
     */
    @Override
    protected Map<String, String> getParams() {
        if (params == null) {
            return null;
        }
        // A fresh map on each call leaves the stored params unchanged; a key whose value is null
        // is sent with an empty value.
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return form;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in Content-Type, or UTF-8 when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = GSON.fromJson(json, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // An unknown charset and malformed JSON both end here, so the listener never sees a
            // null caused by a parse error.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
