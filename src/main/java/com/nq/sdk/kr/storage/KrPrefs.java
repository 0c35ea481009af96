/*
 * Process-wide wrapper over one private SharedPreferences file. It is created on the first
 * getInstance call and reused afterwards. Every write is committed synchronously at once. Keys
 * typed as Object are written under their toString form.
 */
package com.nq.sdk.kr.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class KrPrefs {

    private static KrPrefs instance;

    private SharedPreferences.Editor editor;

    private SharedPreferences prefs;

    private KrPrefs(Context context) {
        prefs = context.getSharedPreferences("krsdkconfig", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The first caller's context builds the instance, and contexts passed on later calls are
     * ignored.
     */
    public synchronized static KrPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new KrPrefs(context);
        }
        return instance;
    }

    public final String getStoredId() {
        // The stored id lives under key "00001" and reads as an empty string when absent.
        return prefs.getString("00001", "");
    }

    public final void putLong(Object key, long value) {
        if (editor != null) {
            editor.putLong(key.toString(), value);
            editor.commit();
        }
    }

    public final void putBoolean(Object key, boolean value) {
        if (editor != null) {
            editor.putBoolean(key.toString(), value);
            editor.commit();
        }
    }

    public final void setStoredId(String customId) {
        // A null or empty id is stored as an empty string, so it reads back as "" rather than
        // null.
        editor.putString("00001", TextUtils.isEmpty(customId) ? "" : customId);
        editor.commit();
    }

    public final void putString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value).commit();
        }
    }

    public final long getLong(Object key, long defaultValue) {
        // When prefs is null this returns 0, not the caller's default. getString and getBoolean
        // likewise return "" and false in that case.
        return prefs != null ? prefs.getLong((String) key, defaultValue) : 0;
    }

    public final String getString(String key, String defaultValue) {
        return prefs != null ? prefs.getString(key, defaultValue) : "";
    }

    public final boolean getBoolean(Object key, boolean defaultValue) {
        return prefs == null ? false : prefs.getBoolean((String) key,
                defaultValue);
    }

    public final boolean contains(String key) {
        return prefs == null ? false : prefs.contains(key);
    }
}
