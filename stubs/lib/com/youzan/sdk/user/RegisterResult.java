/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.user.RegisterResult (SDK not served
 * by Maven Central; its package's other files are in src/main/java): what a registration answer
 * holds.
 */
package com.youzan.sdk.user;

import java.util.Map;

class RegisterResult {
    Map<String, String> header;
    String youzanUserId;
}
