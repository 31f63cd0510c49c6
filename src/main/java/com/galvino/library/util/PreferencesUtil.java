package com.galvino.library.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvino.library.Library;

/**
 * Key-value settings in the application's default shared preferences. Needs Library.init to have
 * run, as it works on Library.context.
 */
@SuppressWarnings("unchecked")
public class PreferencesUtil {

    private static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(Library.context);
    }

    /**
     * The runtime type of defValue picks the getter (String, Integer, Boolean, Float, Long), so a
     * value must be read with a default of the type it was stored with. Other types and a null
     * defValue give defValue back.
     */
    public static <T> T getPreferences(String key, T defValue) {
        SharedPreferences sp = getSharedPreferences();
        T value = defValue;

        if (defValue instanceof String) {
            value = (T) sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            value = (T) Integer.valueOf(sp.getInt(key, (Integer) defValue));
        } else if (defValue instanceof Boolean) {
            value = (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defValue));
        } else if (defValue instanceof Float) {
            value = (T) Float.valueOf(sp.getFloat(key, (Float) defValue));
        } else if (defValue instanceof Long) {
            value = (T) Long.valueOf(sp.getLong(key, (Long) defValue));
        }

        return value;
    }

    /**
     * Stores a String, Integer, Boolean, Float or Long under its own type; any other value is
     * stored as its String.valueOf text, and null removes the key.
     */
    public static void putPreferences(String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }

        editor.apply();
    }
}
