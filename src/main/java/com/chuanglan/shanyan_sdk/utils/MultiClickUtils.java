/*
 * Rate-limits clicks with one static timestamp shared by every caller in the process, so a click
 * accepted anywhere starts the 500 ms window for all callers.
 */
package com.chuanglan.shanyan_sdk.utils;

public class MultiClickUtils {
    private static final long MIN_DELAY_TIME = 500;
    private static long lastClickTime;

    /**
     * True on the first call and when at least 500 ms have passed since the last call that
     * returned true; false otherwise.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
