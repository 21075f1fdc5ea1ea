/*
 * Thin wrappers over android.util.Log; logDebug always uses the fixed tag.
 */
package com.weldeno.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "weldeno";

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
