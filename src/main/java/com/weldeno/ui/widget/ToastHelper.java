/*
 * Shows msg as a short toast in the given context.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示文字
 */
public class ToastHelper {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
