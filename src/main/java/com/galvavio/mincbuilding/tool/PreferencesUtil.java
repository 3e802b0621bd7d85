/*
 * Typed get and put over the shared preferences held in AppSingleton.preferences. Both methods
 * choose the SharedPreferences call from the runtime type of the value: String, Boolean, Integer,
 * Float or Long.
 */
package com.galvavio.mincbuilding.tool;

import android.content.SharedPreferences;

import com.galvavio.mincbuilding.AppSingleton;

public class PreferencesUtil {
    private static final String TAG = "PreferencesUtil";

    /**
     * A value of any other type, or null, writes nothing, yet the editor is still committed.
     */
    public static <T> void putPreferences(String name, T data) {
        SharedPreferences.Editor editor = AppSingleton.preferences.edit();
        if (data instanceof String) {
            editor.putString(name, data.toString());
        } else if (data instanceof Boolean) {
            editor.putBoolean(name, (Boolean) data);
        } else if (data instanceof Integer) {
            editor.putInt(name, (Integer) data);
        } else if (data instanceof Float) {
            editor.putFloat(name, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(name, (Long) data);
        }
        // commit() writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreferences(String name, T defaultValue) {
        if (defaultValue instanceof String) {
            return (T) AppSingleton.preferences.getString(name, defaultValue.toString());
        } else if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(AppSingleton.preferences.getBoolean(name, (Boolean) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(AppSingleton.preferences.getInt(name, (Integer) defaultValue));
        } else if (defaultValue instanceof Float) {
            return (T) Float.valueOf(AppSingleton.preferences.getFloat(name, (Float) defaultValue));
        } else if (defaultValue instanceof Long) {
            return (T) Long.valueOf(AppSingleton.preferences.getLong(name, (Long) defaultValue));
        }
        return null;
    }
}
