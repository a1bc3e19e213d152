package cn.lanroren.base.net.interfaces;

/**
 * Result of an SFAccessQueue call, delivered on the main thread.
 */
public interface ISFDataListener<T> {

    /** The reply: a JSONObject, a JSONArray (batch), a Bitmap or a file path, by call. */
    void onSuccess(T result);

    /** code is the server's ErrCode, or -1 for a network or reply error; msg can be shown. */
    void onFailure(int code, String msg);
}
