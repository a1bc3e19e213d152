/*
 * Wraps one named preferences file. Getters return defValue when the key is absent, and each
 * setter writes a single key and commits it before returning.
 */
package cn.lanroren.anyhealthee.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one private SharedPreferences file by key.
 */
public class ShareUtil {
    private SharedPreferences preferences;

    public ShareUtil(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app. Instances made with the same name read and
        // write the same data.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defValue) {
        // Reading a key that was stored under another type throws ClassCastException.
        return preferences.getString(key, defValue);
    }

    public void setStringValue(String key, String value) {
        // commit writes synchronously on the caller's thread, so each setter blocks until the file
        // is saved.
        preferences.edit().putString(key, value).commit();
    }

    public int getIntValue(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public long getLongValue(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public float getFloatValue(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void setFloatValue(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * True whatever type the stored value has, including a type different from the one later read.
     */
    public boolean hasValue(String key) {
        return preferences.contains(key);
    }

    /** Removes one key. */
    public void clearShareAtKey(String key) {
        preferences.edit().remove(key).commit();
    }
}
