/*
 * Places an order. pay sends the PayInfo fields plus game, user and common params to pay/order. On
 * success it opens the returned pay_url in an external viewer; on failure the server message is
 * shown as a toast.
 */
package com.weldeno.moduel.pay;

import android.app.Activity;

import com.weldeno.moduel.floatview.FloatViewController;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.net.Callback;
import com.weldeno.net.HttpClient;
import com.weldeno.net.HttpRequest;
import com.weldeno.ui.widget.ToastHelper;

import java.util.Map;

/**
 * 下单并打开服务器返回的支付页
 */
public class PayHelper {
    private final Activity activity;
    private final PayInfo payInfo;
    private final FloatViewController floatHost;

    public PayHelper(Activity activity, PayInfo payInfo, FloatViewController floatHost) {
        this.activity = activity;
        this.payInfo = payInfo;
        this.floatHost = floatHost;
    }

    public void pay() {
        HttpRequest request = new HttpRequest();
        request.setPath("pay/order");
        // The int fields go through put(String, int) and are always sent. A null moneyDesc, msgId
        // or rwi is dropped by put(String, String), so that key is simply left out of the request.
        request.put("type", payInfo.type);
        request.put("money", payInfo.money);
        request.put("money_desc", payInfo.moneyDesc);
        request.put("msg_id", payInfo.msgId);
        request.put("rwi", payInfo.rwi);
        request.addGameParams();
        request.addUserParams();
        request.addCommonParams();
        HttpClient.enqueue(request, new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                // Per HttpClient.enqueue, this runs on the main thread, so starting an Activity
                // here needs no thread switch.
                CHWebView.openInBrowser(activity, data.get("pay_url"));
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastHelper.show(activity, msg);
            }
        });
    }
}
