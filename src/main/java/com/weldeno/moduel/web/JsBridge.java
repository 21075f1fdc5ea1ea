/*
 * Exposes native functions to JavaScript in a WebView: history navigation or closing, dialing,
 * toasts, opening links in the browser, reading session values, and starting a payment. Methods
 * that touch views post their work to the WebView first. Token, password and auto-login token are
 * returned only when the current page URL starts with the passport server's base URL; any other
 * page gets null.
 */
package com.weldeno.moduel.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.weldeno.data.AccountStore;
import com.weldeno.data.UserSession;
import com.weldeno.moduel.floatview.FloatViewController;
import com.weldeno.moduel.login.Account;
import com.weldeno.moduel.pay.PayHelper;
import com.weldeno.moduel.pay.PayInfo;
import com.weldeno.net.HttpRequest;
import com.weldeno.ui.widget.ToastHelper;

import org.json.JSONObject;

public class JsBridge {

    CHWebView webView;
    private FloatViewController floatHost;
    /**
     * Taken from floatHost, so dialing, toasts, browser links and payments all use the float
     * controller's context.
     */
    Context context;

    public JsBridge(CHWebView webView, FloatViewController floatHost) {
        this.floatHost = floatHost;
        this.webView = webView;
        context = floatHost.getContext();
    }

    @JavascriptInterface
    public void reload(final boolean success) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        floatHost.close();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void call(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
    @JavascriptInterface
    public void toast(final String text) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(context, text);
            }
        });
    }

    @JavascriptInterface
    public void openByBrowser(String url) {
        CHWebView.openInBrowser(context, url);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getSdkVersion() {
        return UserSession.getInstance().getSdkVersion();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getAppKey() {
        return UserSession.getInstance().getAppKey();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public int getOrientation() {
        return UserSession.getInstance().getOrientation();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public int getAppId() {
        return UserSession.getInstance().getAppId();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getDeviceNo() {
        return UserSession.getInstance().getDeviceNo();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getToken() {
        if (!onPassportPage()) {
            return null;
        }
        return UserSession.getInstance().getToken();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getUserId() {
        return UserSession.getInstance().getUserId();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getUserName() {
        return UserSession.getInstance().getUsername();
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getPwd() {
        if (!onPassportPage()) {
            return null;
        }
        String account = UserSession.getInstance().getUsername();
        // Looks up the stored record for the current user name. If no record is saved, null is
        // returned to the page.
        Account entity = AccountStore.find(context, account);
        return entity != null ? entity.password : null;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getAutoToken() {
        if (!onPassportPage()) {
            return null;
        }
        String account = UserSession.getInstance().getUsername();
        Account entity = AccountStore.find(context, account);
        return entity != null ? entity.autoToken : null;
    }

    /**
     * 令牌与密码只交给通行证服务器上的网页
     */
    private boolean onPassportPage() {
        // A request with an empty path gives the passport base URL, which is used as a prefix
        // test. A page at that base plus "login" passes, while any page outside the prefix, or a
        // null URL, fails.
        HttpRequest passport = new HttpRequest();
        passport.setPath("");
        String url = webView.getPageUrl();
        return url != null && url.startsWith(passport.getUrl());
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void actPay(String data) {
        // Fields missing from the JSON default to 0 or an empty string through optInt and
        // optString. Malformed JSON, or a context that is not an Activity, is caught and only
        // logged, so the page gets no error back.
        try {
            JSONObject json = new JSONObject(data);
            PayInfo pay = new PayInfo();
            pay.type = json.optInt("type");
            pay.money = json.optInt("money");
            pay.moneyDesc = json.optString("money_desc");
            pay.msgId = json.optString("msg_id");
            pay.rwi = json.optString("rwi");
            //支付
            new PayHelper((Activity) context, pay, floatHost).pay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
