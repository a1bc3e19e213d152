/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.web.bridge.BridgeMessage (SDK not
 * served by Maven Central): a page prompt() text sent by the script BridgeInjector injects, of the
 * form "yzbridge:" + {"method": ..., "params": ...}. Any other prompt text is not valid.
 */
package com.youzan.sdk.web.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeMessage {

    static final String PREFIX = "yzbridge:";

    private String method;
    private String params;

    public BridgeMessage(String message) {
        if (message == null || !message.startsWith(PREFIX)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message.substring(PREFIX.length()));
            method = json.optString("method", null);
            params = json.optString("params", "");
        } catch (JSONException e) {
            method = null;
        }
    }

    public boolean isValid() {
        return method != null && method.length() > 0;
    }

    public String getMethod() {
        return method;
    }

    public String getParams() {
        return params;
    }
}
