package cn.lanroren.control.BridgeWebView;

/**
 * Handles page calls to a name no handler is registered under: answers with an empty string so
 * the page's callback still runs.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
