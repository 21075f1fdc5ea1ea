/*
 * Runs the CTCC login page. onCreate reads the app id, key, access code and number from the extras
 * that AbActivityUtils sets, shows the masked number, and wires the login button and any custom
 * views registered by tag. The login button builds a signed JSON result from the saved fields,
 * passes it to the listener that RequireHandle last stored, then finishes the page. A custom view
 * calls its registered interface and, for the finish tag, also closes the page.
 */
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.listener.OnRequireRefreshListener;
import com.chuanglan.shanyan_sdk.listener.RequireHandle;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.listener.ShanYanRegistListener;
import com.chuanglan.shanyan_sdk.utils.AbObtainUtil;
import com.chuanglan.shanyan_sdk.utils.AbUniqueCodeUtil;
import com.chuanglan.shanyan_sdk.utils.AppSysMgr;
import com.chuanglan.shanyan_sdk.utils.MResource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * CTCC login page: shows the masked number, wires the views registered by tag in
 * ShanYanRegistListener, and on the login button hands the signed result to RequireHandle's
 * listener with code 1000.
 */
public class ShanYanOneKeyActivity extends Activity {
    /**
     * These extra keys are shared with AbActivityUtils; renaming one side without the other leaves
     * this page's fields null.
     */
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_ACCESS_CODE = "accessCode";
    public static final String EXTRA_PHONE_NUMBER = "phoneNumber";

    /**
     * Copied from the intent in onCreate and read later by login, which signs with appKey and
     * reports accessCode as the access token.
     */
    private String appId;
    private String appKey;
    private String accessCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by resource name at runtime, so the host app's
        // resources must define them under exactly these names.
        setContentView(MResource.getIdByName(this, "layout", "sysdk_activity_onekey_login"));
        Intent intent = getIntent();
        appId = intent.getStringExtra(EXTRA_APP_ID);
        appKey = intent.getStringExtra(EXTRA_APP_KEY);
        accessCode = intent.getStringExtra(EXTRA_ACCESS_CODE);

        TextView phoneView = (TextView) findViewById(MResource.getIdByName(this, "id", "sysdk_securityPhone"));
        // A missing extra gives null, which maskNumber returns unchanged.
        phoneView.setText(maskNumber(intent.getStringExtra(EXTRA_PHONE_NUMBER)));

        findViewById(MResource.getIdByName(this, "id", "bt_one_key_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // A tag without a view of that id name in this layout is skipped.
        for (Map.Entry<String, ShanYanCustomInterface> entry : ShanYanRegistListener.getInstance().get().entrySet()) {
            int id = MResource.getIdByName(this, "id", entry.getKey());
            // An id of 0 is treated as no such view, so findViewById is never called with it.
            View view = id == 0 ? null : findViewById(id);
            if (view != null) {
                final ShanYanCustomInterface customInterface = entry.getValue();
                // The "other login" view leaves this page for the login the game shows instead.
                final boolean closesPage = "sysdk_authority_finish".equals(entry.getKey());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customInterface.onClick(ShanYanOneKeyActivity.this);
                        // The custom callback runs before finish, so it gets this activity as its
                        // context while the page is still open.
                        if (closesPage) {
                            finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * An 11-character number shows as its first 3 and last 4 characters around "****", e.g.
     * 13800000000 as 138****0000; a number already masked stays the same.
     */
    private static String maskNumber(String number) {
        if (number != null && number.length() == 11) {
            return number.substring(0, 3) + "****" + number.substring(7);
        }
        return number;
    }

    /**
     * Builds the same signed JSON as OneKeyLoginManager.packLoginResult with telecom "CTCC" and the
     * accessCode as accessToken, hands it on with code 1000, and closes the page.
     */
    private void login() {
        String timeStamp = AbUniqueCodeUtil.getNetworkTime();
        String uniqueCode = AbUniqueCodeUtil.getUUID();
        String phoneModel = AppSysMgr.getManufacturer();
        // A null appId or accessCode is left out of both outputs: getSign skips null values, and
        // JSONObject.put with null removes the key. The JSON below repeats these seven values, so
        // the two must change together for the sign to match the fields sent.
        Map<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("appId", appId);
        signMap.put("accessToken", accessCode);
        signMap.put("telecom", "CTCC");
        signMap.put("timestamp", timeStamp);
        signMap.put("randoms", uniqueCode);
        signMap.put("version", "2.0.4");
        signMap.put("device", phoneModel);
        // The appKey from the intent is the signing key, appended by getSign after the sorted
        // fields.
        String sign = AbObtainUtil.getSign(signMap, appKey);
        JSONObject object = new JSONObject();
        try {
            object.put("appId", appId);
            object.put("accessToken", accessCode);
            object.put("telecom", "CTCC");
            object.put("timestamp", timeStamp);
            object.put("randoms", uniqueCode);
            object.put("device", phoneModel);
            object.put("version", "2.0.4");
            object.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no registered listener the result is dropped, but the page still finishes.
        OnRequireRefreshListener listener = RequireHandle.getListener();
        if (listener != null) {
            listener.OnRequire(1000, object.toString());
        }
        finish();
    }
}
