package cn.lanroren.control.BridgeWebView;

/**
 * Java side of a bridge call: data is what the page sent, function returns the answer to it.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
