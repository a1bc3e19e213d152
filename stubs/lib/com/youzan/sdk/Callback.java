/*
 * Stand-in for the Youzan storefront SDK interface com.youzan.sdk.Callback (SDK not served by
 * Maven Central): told when a user registration has been answered.
 */
package com.youzan.sdk;

public interface Callback {
    void onCallback();
}
