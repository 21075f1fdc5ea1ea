/*
 * WebView that records each URL passed to loadUrl, for JsBridge to read, plus a static helper that
 * hands a URL to an external viewer.
 */
package com.weldeno.moduel.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * SDK 的网页视图
 */
public class CHWebView extends WebView {

    /**
     * 最近加载的网址；JsBridge 在 JS 线程上读它
     */
    private volatile String pageUrl;

    public CHWebView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String url) {
        pageUrl = url;
        super.loadUrl(url);
    }

    String getPageUrl() {
        return pageUrl;
    }

    /**
     * 用系统浏览器打开网址
     */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-Activity context has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
