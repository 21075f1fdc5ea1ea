// Stand-in for the carrier's SDK (CUCC one-key login), written from its callers in this project.
package com.sdk.mobile.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sdk.base.api.OauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.handler.UiOauthHandler;

import java.util.UUID;

/**
 * Shows no page: answers at once, on the main looper, onSuccess with code 0 and the token
 * "CUCC-<line number>-<32 hex>" (line number of the context given to SDKManager.init), or onFailed
 * with code -1 when SDKManager.init got an empty key or id (or was not called).
 */
public class UiOauthManager {
    private static final UiOauthManager INSTANCE = new UiOauthManager();

    private UiOauthManager() {
    }

    public static UiOauthManager getInstance() {
        return INSTANCE;
    }

    public void openOauthActivityForCode(UiConfig uiConfig, final OauthListener listener) {
        final boolean ok = !TextUtils.isEmpty(SDKManager.getAppKey()) && !TextUtils.isEmpty(SDKManager.getAppId());
        final OauthResultMode mode;
        if (ok) {
            Context context = SDKManager.getContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The token carries the SIM's line number in clear. The carrier's token is opaque, and
            // the number is learned only by exchanging it with the carrier's server.
            mode = new OauthResultMode(0, "CUCC-" + tm.getLine1Number() + "-" + UUID.randomUUID().toString().replace("-", ""));
        } else {
            mode = new OauthResultMode(-1, "appKey or appId is empty");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onSuccess(mode, new UiOauthHandler());
                } else {
                    listener.onFailed(mode, new UiOauthHandler());
                }
            }
        });
    }
}
