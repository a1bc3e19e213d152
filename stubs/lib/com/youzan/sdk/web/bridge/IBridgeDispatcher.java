/*
 * Stand-in for the Youzan storefront SDK interface com.youzan.sdk.web.bridge.IBridgeDispatcher (SDK
 * not served by Maven Central): receives the calls the storefront page makes through the bridge.
 */
package com.youzan.sdk.web.bridge;

public interface IBridgeDispatcher {
    void dispatch(String method, String params);
}
