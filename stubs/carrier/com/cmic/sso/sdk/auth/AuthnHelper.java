// Stand-in for the carrier's SDK (CMCC one-key login), written from its callers in this project.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Answers at once, on the main looper: resultCode 103000 (with a token from getTokenExp), or
 * 102101 without a token when the app id or key is empty. The token is
 * "CMCC-<line number>-<32 hex>", the line number being that of the context given to getInstance.
 */
public class AuthnHelper {
    private static AuthnHelper instance;
    private Context context;

    private AuthnHelper() {
    }

    /**
     * One instance; each call makes it use the context given.
     */
    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        instance.context = context;
        return instance;
    }

    /**
     * Accepted and not used: the stand-in answers at once.
     */
    public void setTimeOut(long timeOut) {
    }

    /**
     * Accepted and not used.
     */
    public void setDebugMode(boolean debug) {
    }

    public void umcLoginPre(String appId, String appKey, TokenListener listener) {
        deliver(listener, answer(appId, appKey, false));
    }

    /**
     * authType is not used.
     */
    public void getTokenExp(String appId, String appKey, String authType, TokenListener listener) {
        deliver(listener, answer(appId, appKey, true));
    }

    private JSONObject answer(String appId, String appKey, boolean withToken) {
        JSONObject result = new JSONObject();
        try {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                result.put("resultCode", 102101);
            } else {
                result.put("resultCode", 103000);
                if (withToken) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    result.put("token", "CMCC-" + tm.getLine1Number() + "-" + UUID.randomUUID().toString().replace("-", ""));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static void deliver(final TokenListener listener, final JSONObject result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(result);
            }
        });
    }
}
