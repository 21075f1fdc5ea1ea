/*
 * show creates a new web view with JavaScript enabled, exposes a JsBridge to page scripts under
 * the name CHSDK, loads the url and shows the view in a dialog without a title. close dismisses
 * the last dialog shown.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.JsBridge;

/**
 * 网页窗口：在对话框里显示一个带 JsBridge 的 CHWebView
 */
public class FloatViewController {
    private final Activity activity;
    private Dialog dialog;

    public FloatViewController(Activity activity) {
        this.activity = activity;
    }

    public void show(String url) {
        CHWebView webView = new CHWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(webView, this), "CHSDK");
        webView.loadUrl(url);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        dialog.show();
    }

    public Context getContext() {
        return activity;
    }

    public void close() {
        // Calling close before show does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
