package cn.lanroren.base.update;

/**
 * Progress of an SFUpdateManager check, download and install; called on the main thread.
 */
public interface SFUpdateCallback {

    /** The check finished: whether a newer version exists, its name and its release notes. */
    void checkUpdateCompleted(Boolean hasUpdate, String versionName, String updateInfo);

    /** No network connection for the check. */
    void noInternet();

    /** The check failed (server unreachable or a reply that cannot be read). */
    void checkUpdateError();

    /** The download finished; result is the saved file's path, or the error text. */
    void downloadCompleted(Boolean success, CharSequence result);

    /** Download progress in percent, 0..100. */
    void downloadProgressChanged(int progress);

    /** The download was cancelled. */
    void downloadCanceled();
}
