/*
 * Stand-in for the Youzan storefront SDK interface com.youzan.sdk.http.engine.OnRegister (SDK not
 * served by Maven Central): the answer to a user registration.
 */
package com.youzan.sdk.http.engine;

public interface OnRegister {
    void onSuccess();

    void onFailed(QueryError error);
}
