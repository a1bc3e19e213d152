/*
 * Stand-in for the Youzan storefront SDK interface com.youzan.sdk.http.engine.OnQuery (SDK not
 * served by Maven Central): the answer to a storefront request.
 */
package com.youzan.sdk.http.engine;

public interface OnQuery {
    void onFailed(QueryError error);

    void onSuccess(Object result);
}
