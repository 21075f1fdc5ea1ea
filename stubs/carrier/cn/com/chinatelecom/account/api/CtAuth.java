// Stand-in for the carrier's SDK (CTCC one-key login), written from its callers in this project.
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * requestPreCode answers on the main looper with {"result":0,"data":{"number":masked line number,
 * "accessCode":"CTCC-<line number>-<32 hex>"}}, or {"result":-1,...} when init got an empty app id
 * or key (or was not called), or the SIM has no line number of at least 7 digits to mask. The
 * line number is that of the context given to init.
 */
public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private Context context;
    private String appId;
    private String appKey;

    private CtAuth() {
    }

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    /**
     * config is not used.
     */
    public void init(Context context, String appId, String appKey, Object config) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * config is not used.
     */
    public void requestPreCode(Object config, final ResultListener listener) {
        String number = null;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm.getLine1Number();
        }
        JSONObject result = new JSONObject();
        try {
            if (number == null || number.length() < 7) {
                result.put("result", -1);
                result.put("msg", "pre-code failed");
            } else {
                JSONObject data = new JSONObject();
                // 13800000000 shows as 138****0000.
                data.put("number", number.substring(0, 3) + "****" + number.substring(number.length() - 4));
                // The access code carries the SIM's line number in clear. The carrier's service
                // instead finds the number over the mobile data network and returns an opaque
                // code, which the app's server must exchange with the carrier to learn the number.
                data.put("accessCode", "CTCC-" + number + "-" + UUID.randomUUID().toString().replace("-", ""));
                result.put("result", 0);
                result.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final String text = result.toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(text);
            }
        });
    }
}
