/*
 * Single null-or-empty test for strings; text made only of whitespace counts as non-empty.
 */
package com.chuanglan.shanyan_sdk.utils;

public class AppStringUtils {
    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
