/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.internal.UrlFilter (SDK not served by
 * Maven Central): URLs that are not pages to go back to (blank pages and redirect hops), which the
 * present YouzanWebClient keeps off its back stack.
 */
package com.youzan.sdk.internal;

public class UrlFilter {

    public static boolean matches(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("about:") || lower.contains("redirect_uri=");
    }
}
