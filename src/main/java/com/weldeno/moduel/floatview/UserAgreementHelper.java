/*
 * A lazily created singleton builds the agreement page URL from an HttpRequest with its path set,
 * then opens that URL in the browser through CHWebView.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;

import com.weldeno.moduel.web.CHWebView;
import com.weldeno.net.HttpRequest;

/**
 * 用户协议
 */
public class UserAgreementHelper {
    private static UserAgreementHelper instance;

    public static UserAgreementHelper getInstance() {
        if (instance == null) {
            instance = new UserAgreementHelper();
        }
        return instance;
    }

    /**
     * 在浏览器中打开通行证服务器上的协议页
     */
    public void showAgreement(Activity activity) {
        HttpRequest request = new HttpRequest();
        request.setPath("agreement.html");
        CHWebView.openInBrowser(activity, request.getUrl());
    }
}
