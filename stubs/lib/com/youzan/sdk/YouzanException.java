/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.YouzanException (SDK not served by
 * Maven Central): a storefront response that cannot be read.
 */
package com.youzan.sdk;

public class YouzanException extends Exception {

    public YouzanException(String message) {
        super(message);
    }
}
