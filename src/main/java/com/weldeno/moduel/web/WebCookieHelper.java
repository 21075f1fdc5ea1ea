/*
 * Writes the user's session into the WebView cookie store for the web forum site. It sets an
 * encoded request payload as wap_data and an encrypted user id as wap_token, then forces the store
 * to persist. Below API 21, CookieSyncManager must be created before use and performs the sync; on
 * newer levels CookieManager.flush does it.
 */
package com.weldeno.moduel.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.weldeno.data.UserSession;
import com.weldeno.http.RequestEncoder;
import com.weldeno.net.HttpRequest;
import com.weldeno.utils.EncryptUtil;

public class WebCookieHelper {
    private Context context;

    public WebCookieHelper(Context context) {
        this.context = context;
    }

    /**
     * 同步cookie到WebAPP
     */
    public void syncCookies(String srcToken) {
        CookieManager cookieManager = CookieManager.getInstance();
        // 如果API版本小于21,那么不用flush，但是需要调用CookieSyncManager#createInstance(Context);
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
        }

        // 将wap_data存放到第一个Cookie
        cookieManager.setAcceptCookie(true);
        // Both cookies are set for this one host and path, so only pages there receive them.
        String webUrl = "wap.gamesite.example/forum";
        cookieManager.setCookie(webUrl, buildWapData(srcToken));
        cookieManager.setCookie(webUrl, buildWapToken());

        flushCookies();
    }

    private String buildWapToken() {
        String userId = UserSession.getInstance().getUserId();
        String wapToken = "CH#" + userId + "%WAP";
        // The user id is wrapped in fixed text before EncryptUtil.encrypt, and the result is
        // upper-cased before the name prefix is added.
        wapToken = EncryptUtil.encrypt(wapToken).toUpperCase();
        wapToken = "wap_token=" + wapToken;
        return wapToken;
    }

    private String buildWapData(String srcToken) {
        HttpRequest request = new HttpRequest();
        request.setToken(srcToken);
        request.addGameParams();
        request.addDeviceParams();
        request.addUserParams();
        // Adds fr=sdk on top of the game, device and user parameters and the given token.
        request.put("fr", "sdk");

        // RequestEncoder turns the whole parameter set into a single string, which becomes the
        // cookie value.
        String content = RequestEncoder.encode(request);
        content = "wap_data=" + content;
        return content;
    }

    /**
     * 同步
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void flushCookies() {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }
}
