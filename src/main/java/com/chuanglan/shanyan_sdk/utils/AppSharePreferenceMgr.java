/*
 * Reads and writes single values in the private shanyan_share_data preferences file, choosing the
 * typed getter or setter by the runtime type of the value.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in one SharedPreferences file, typed by the value or the default: String, Integer
 * or Long.
 */
public class AppSharePreferenceMgr {
    private static final String FILE_NAME = "shanyan_share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Anything that is neither Integer nor Long is cast to String, so a Boolean throws
            // ClassCastException here.
            editor.putString(key, (String) value);
        }
        // apply writes to disk asynchronously, so put returns before the value is saved, though a
        // get in this process already sees the new value.
        editor.apply();
    }

    /**
     * Returns the stored value, or defaultValue when the key is missing; the type of defaultValue
     * picks the getter.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else {
            return sp.getString(key, (String) defaultValue);
        }
    }
}
