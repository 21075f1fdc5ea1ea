/*
 * Generates random account names and passwords from one shared SecureRandom, and hides the soft
 * keyboard for a view. Each random character is drawn from 36 symbols, the lowercase letters and
 * the digits.
 */
package com.weldeno.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.SecureRandom;

public class CommonUtil {
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String CHARS = LETTERS + "0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 随机账号：字母开头，共 10 位字母或数字
     */
    public static String randomUsername() {
        // The first character comes from LETTERS alone, so a name never starts with a digit; 1 + 9
        // gives 10 characters.
        return LETTERS.charAt(random.nextInt(LETTERS.length())) + randomText(9);
    }

    /**
     * 随机密码：8 位字母或数字
     */
    public static String randomPassword() {
        return randomText(8);
    }

    private static String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn independently with replacement, so repeats are possible.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
