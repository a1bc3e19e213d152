package cn.lanroren.notification;

import android.content.Context;

/**
 * Push notification binding.
 */
public class NotificationUtils {

    /**
     * Unbinds this device from push messages on logout. This build has no push SDK and never
     * binds, so there is nothing to undo.
     */
    public static void unBindBDNotify(Context context) {
    }
}
