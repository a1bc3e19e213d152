package cn.lanroren.pedometer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Pedometer settings: the broadcast action (app name) and the user id that signs the step rows.
 */
public class PreferenceService {
    private SharedPreferences preferences;

    public PreferenceService(Context context) {
        preferences = context.getSharedPreferences("pedometer", Context.MODE_PRIVATE);
    }

    public String getAppName() {
        return preferences.getString("appName", "");
    }

    public void setAppName(String appName) {
        preferences.edit().putString("appName", appName).commit();
    }

    /** The user id; "1001", the pedometer's default user, until one is set. */
    public String getUserID() {
        return preferences.getString("userID", "1001");
    }

    public void setUserID(String userID) {
        preferences.edit().putString("userID", userID).commit();
    }
}
