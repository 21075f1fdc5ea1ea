/*
 * Loading box with one shared static instance. showLoading dismisses any previous box before
 * creating one for the given activity. hideLoading dismisses the box and forgets it. At most one
 * box is tracked at a time.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.utils.MResource;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    private static LoadingDialog loading;

    public LoadingDialog(Activity activity, String msg) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(activity, "layout", "ch_dialog_loading"));
        ((TextView) findViewById(MResource.getIdByName(activity, "id", "ch_tv_msg"))).setText(msg);
    }

    /**
     * 显示共用的加载框
     */
    public static void showLoading(Activity activity) {
        hideLoading();
        // The empty message leaves the text view blank.
        loading = new LoadingDialog(activity, "");
        loading.show();
    }

    /**
     * 关闭共用的加载框
     */
    public static void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
