/*
 * Stores one package-visible static string, set through setFloatWin.
 */
package com.weldeno.moduel.floatview;

/**
 * 悬浮窗设置（登录应答的 float_win）
 */
public class FloatWindowConfig {
    static String floatWin;

    public static void setFloatWin(String floatWin) {
        FloatWindowConfig.floatWin = floatWin;
    }
}
