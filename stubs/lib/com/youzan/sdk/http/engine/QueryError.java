/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.http.engine.QueryError (SDK not
 * served by Maven Central): why a storefront request failed.
 */
package com.youzan.sdk.http.engine;

public class QueryError {

    private final int code;
    private final String msg;

    public QueryError(String msg) {
        this(0, msg);
    }

    public QueryError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
