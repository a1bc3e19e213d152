/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.http.engine.QueryRequest (SDK not
 * served by Maven Central). It keeps the URL and parameters a request is built with, but there is
 * no storefront service to send them to: post() answers at once with onFailed (code -1), and no
 * response headers or body are ever read.
 */
package com.youzan.sdk.http.engine;

import com.youzan.sdk.YouzanException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class QueryRequest {

    private String url;
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    private final Map<String, List<String>> responseHeader = new HashMap<String, List<String>>();

    public QueryRequest url(String url) {
        this.url = url;
        return this;
    }

    public QueryRequest put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void post(OnQuery onQuery) {
        if (onQuery != null) {
            onQuery.onFailed(new QueryError(-1, "storefront service not available: " + url));
        }
    }

    /** Headers of the last response; empty, as no request is sent. */
    protected Map<String, List<String>> getResponseHeader() {
        return responseHeader;
    }

    /** Turns a response body into the request's result. */
    protected abstract Object parseResponse(JSONObject json) throws YouzanException;
}
