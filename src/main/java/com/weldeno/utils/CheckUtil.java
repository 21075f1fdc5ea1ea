/*
 * Input checks that must match the whole string; null is always false.
 */
package com.weldeno.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class CheckUtil {
    /**
     * matches() needs the whole string, so the number is exactly 11 digits: a 1, then 3 to 9, then
     * nine more. 13800000000 passes and 12800000000 fails.
     */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern USERNAME = Pattern.compile("[a-zA-Z0-9]{5,12}");

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /**
     * 5-12 位数字或英文字符
     */
    public static boolean isValidUsername(String text) {
        return text != null && USERNAME.matcher(text).matches();
    }

    /**
     * 6-16 位
     */
    public static boolean isValidPassword(String text) {
        // Only the char count is checked; any characters are allowed.
        return text != null && text.length() >= 6 && text.length() <= 16;
    }
}
