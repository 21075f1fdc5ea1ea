/*
 * Drives a one-tap phone-number login across three mobile carriers, using one process-wide
 * instance. initData() checks permission, SIM and mobile data. It then either reuses carrier app
 * ids cached in SharedPreferences or fetches them from the accountInit endpoint, and
 * initByOperator() picks a carrier SDK from the SIM's operator code to run a pre-init. The static
 * PRETYPE tracks that pre-init as the code sets it (2 while running, 1 once done, 0 when absent or
 * failed), and loginPending marks a getAuthorization() call that is waiting for it. Pre-init
 * results reach the app through preInitCallBack() and login results through loginCallBack(), both
 * on the main thread, and failures are also uploaded by reportError().
 */
package com.chuanglan.shanyan_sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.ResultListener;

import com.chuanglan.shanyan_sdk.http.ThreadedHttpClient;
import com.chuanglan.shanyan_sdk.http.StringResponseHandler;
import com.chuanglan.shanyan_sdk.http.RequestParamBuilder;
import com.chuanglan.shanyan_sdk.listener.OnRequireRefreshListener;
import com.chuanglan.shanyan_sdk.listener.RequireHandle;
import com.chuanglan.shanyan_sdk.utils.AbActivityUtils;
import com.chuanglan.shanyan_sdk.utils.AbObtainUtil;
import com.chuanglan.shanyan_sdk.utils.AbUniqueCodeUtil;
import com.chuanglan.shanyan_sdk.utils.AppNetworkMgr;
import com.chuanglan.shanyan_sdk.utils.AppSharePreferenceMgr;
import com.chuanglan.shanyan_sdk.utils.AppStringUtils;
import com.chuanglan.shanyan_sdk.utils.AppSysMgr;
import com.chuanglan.shanyan_sdk.utils.MultiClickUtils;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.sdk.base.api.OauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.handler.UiOauthHandler;
import com.sdk.mobile.manager.UiConfig;
import com.sdk.mobile.manager.UiOauthManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers must run initData() before getAuthorization(), because context and sdkInitListener are
 * set only there and the pre-init path dereferences both.
 */
public class OneKeyLoginManager
{
    /**
     * Created lazily by getInstance(), so every caller shares these fields; a second initData()
     * overwrites the first caller's context and listeners.
     */
    private static OneKeyLoginManager instance = null;
    /**
     * Read by getAuthorization() to decide whether to wait, re-run pre-init or dispatch straight
     * away. It is static, so its value is kept at class level, not per instance.
     */
    public static int PRETYPE = 0;
    /**
     * Handles the accountInit reply. A retCode of 0 with a "data" object yields app and carrier
     * ids and keys. Any other retCode reports 1019, an empty body or no data reports 1002, a
     * malformed body reports 1014, and a transport failure reports 1007.
     */
    StringResponseHandler preLoginCallback = new StringResponseHandler()
    {
        @Override
        public void onSuccessText(String result) {
            try {
                if (!AppStringUtils.isEmpty(result)) {
                    JSONObject resultJson = new JSONObject(result);
                    // optInt yields 0 for a missing retCode, so a reply without that field takes
                    // the success branch as long as it carries a data object.
                    int retCode = resultJson.optInt("retCode");
                    if (retCode == 0) {
                        JSONObject jsonObject = resultJson.optJSONObject("data");
                        if (jsonObject != null) {
                            // Pre-init is marked as still running before the carrier step, so a
                            // getAuthorization() arriving now returns early and waits.
                            PRETYPE = 2;
                            appId = jsonObject.optString("appId");
                            appKey = jsonObject.optString("appKey");
                            cmccAppId = jsonObject.optString("cmccAppid");
                            cmccAppKey = jsonObject.optString("cmccAppkey");
                            cuccAppId = jsonObject.optString("cuccAppid");
                            cuccAppKey = jsonObject.optString("cuccAppkey");
                            ctccAppId = jsonObject.optString("ctccAppid");
                            ctccAppKey = jsonObject.optString("ctccAppkey");
                            ctccGeneralAppId = jsonObject.optString("ctccGeneralAppId");
                            ctccGeneralAppKey = jsonObject.optString("ctccGeneralAppKey");
                            // Only the six carrier ids and keys are tested here; appId, appKey and
                            // the general pair are stored even when empty.
                            if (!AppStringUtils.isEmpty(cmccAppId) && !AppStringUtils.isEmpty(cmccAppKey) && !AppStringUtils.isEmpty(ctccAppId) && !AppStringUtils.isEmpty(ctccAppKey) && !AppStringUtils.isEmpty(cuccAppId) && !AppStringUtils.isEmpty(cuccAppKey)) {
                                AppSharePreferenceMgr.put(context, "cmccAppid", cmccAppId);
                                AppSharePreferenceMgr.put(context, "cmccAppkey", cmccAppKey);
                                AppSharePreferenceMgr.put(context, "ctccAppid", ctccAppId);
                                AppSharePreferenceMgr.put(context, "ctccAppkey", ctccAppKey);
                                AppSharePreferenceMgr.put(context, "cuccAppid", cuccAppId);
                                AppSharePreferenceMgr.put(context, "cuccAppkey", cuccAppKey);
                                AppSharePreferenceMgr.put(context, "ctccGeneralAppId", ctccGeneralAppId);
                                AppSharePreferenceMgr.put(context, "ctccGeneralAppKey", ctccGeneralAppKey);
                                AppSharePreferenceMgr.put(context, "appId", appId);
                                AppSharePreferenceMgr.put(context,"appKey",appKey);
                                // Runs only after the prefs are written, because later steps such
                                // as packLoginResult() and reportError() read appId and appKey back
                                // from the prefs.
                                initByOperator();
                            } else {
                                PRETYPE = 0;
                                reportError("LOGIN","1002",result);
                                preInitCallBack(1002, result);
                            }
                        } else {
                            PRETYPE = 0;
                            reportError("LOGIN","1002",result);
                            preInitCallBack(1002, result);
                        }
                    } else {
                        PRETYPE = 0;
                        reportError("LOGIN","1019",result);
                        preInitCallBack(1019, result);
                    }
                } else {
                    PRETYPE = 0;
                    reportError("LOGIN","1002",result);
                    preInitCallBack(1002, result);
                }
            } catch (JSONException e) {
                PRETYPE = 0;
                e.printStackTrace();
                reportError("LOGIN","1014",e.getMessage());
                preInitCallBack(1014, e.getMessage());
            }
        }
        
        @Override
        public void onFailure(String message) {
            // A login waiting in getAuthorization() receives this same 1007 through
            // preInitCallBack(), which also clears loginPending.
            PRETYPE = 0;
            reportError("LOGIN","1007",message);
            preInitCallBack(1007, message);
        }
    };

    /**
     * Set by initData(); every SharedPreferences read and write below goes through it, so nothing
     * here works before initData() has run.
     */
    private Context context;
    /**
     * The caller's own credentials, used only to sign and send the accountInit request; the
     * per-carrier pairs below come from its reply or from the prefs.
     */
    private String initAppId;
    private String initAppKey;
    /**
     * Overwritten by each reportError() thread with that upload's timestamp.
     */
    private String requestTime;
    private String cmccAppId;
    private String cmccAppKey;
    private String ctccAppId;
    private String ctccAppKey;
    private String cuccAppId;
    private String cuccAppKey;
    private String ctccGeneralAppKey;
    private String ctccGeneralAppId;

    /**
     * Mirrors the oppo_count pref: 1 until the first-run WiFi block has fired, 2 after.
     */
    private int oppoCount;
    private String appKey;
    private OnSDKInitListener sdkInitListener;
    private OneKeyLoginListener loginListener;
    private AuthnHelper authnHelper;
    /**
     * accessCode and phoneNumber come from the CTCC pre-init reply and are handed to the login
     * activity in dispatchLogin().
     */
    private String accessCode;
    private String phoneNumber;
    private String reservedValue;
    /**
     * Last token taken from a successful CMCC token reply.
     */
    private String token;
    /**
     * Rebuilt on each getAuthorization() and each CTCC dispatch; its listener forwards codes to
     * loginCallBack().
     */
    private RequireHandle requireHandle;
    /**
     * Set on a successful CUCC authorization and used by packLoginResult() to dismiss and finish
     * that page.
     */
    private UiOauthHandler oauthHandler;
    private String cachedValue;
    /**
     * appId and appKey sign the login result and the error reports; several methods reload them
     * from the prefs right before use.
     */
    private String appId;
    /**
     * 1 for CMCC, 2 for CTCC, 3 for CUCC, set by initByOperator(); it stays 0 until a carrier has
     * been picked.
     */
    private int carrierType;
    /**
     * 1 while a getAuthorization() call waits for pre-init or dispatch; reset to 0 once the login
     * starts or the wait ends with a failed pre-init code.
     */
    private int loginPending = 0;

    /**
     * Double-checked creation under the class lock, so threads racing on the first call get one
     * instance between them.
     */
    public static OneKeyLoginManager getInstance()
    {
        if (instance == null) {
            synchronized (OneKeyLoginManager.class) {
                if (instance == null) {
                    instance = new OneKeyLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gatekeeper for pre-init. It fails with 1030 for a missing READ_PHONE_STATE grant, 1009 for
     * no SIM, 1008 for mobile data off and 1010 for the first-run WiFi case. Otherwise it sets
     * PRETYPE to 2 and moves on to loadCachedConfig(). The permission test runs only on API 23 and
     * above, where runtime grants exist.
     */
    private void checkNetworkAndPreInit() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                PRETYPE = 0;
                preInitCallBack(1030, "未开启READ_PHONE_STATE权限");
                return;
            }
        }
        String manufacturer = Build.MANUFACTURER;
        // Defaults to 1 when never stored, so the WiFi block fires at most once: on the first run
        // that finds WiFi on.
        oppoCount = (int) AppSharePreferenceMgr.get(context, "oppo_count", 1);
        if (AppNetworkMgr.hasSimCard(context)) {
            if (AppNetworkMgr.getMobileDataState(context, null)) {
                if (manufacturer.equals("OPPO")) {// oppo手机第一次使用
                    // WiFi阻碍
                    if (AppNetworkMgr.isWifiByType(context) && (oppoCount == 1)) {
                        PRETYPE = 0;
                        preInitCallBack(1010, "OPPO手机第一次使用需关闭WiFi");
                        // Stored as 2, so the next call with WiFi still on passes through to
                        // loadCachedConfig().
                        AppSharePreferenceMgr.put(context, "oppo_count", 2);
                        return;
                    } else {
                        PRETYPE = 2;
                        loadCachedConfig();
                        return;
                    }
                } else {
                    PRETYPE = 2;
                    loadCachedConfig();
                    return;
                }
            } else {
                PRETYPE = 0;
                preInitCallBack(1008, "请打开蜂窝移动网络");
                return;
            }
        } else {
            PRETYPE = 0;
            preInitCallBack(1009, "未检测到SIM卡");
            return;
        }
    }

    /**
     * Builds the success payload for the app. The fields are signed with appKey through
     * AbObtainUtil.getSign(), then copied with the sign into a JSON string that is delivered as
     * code 1000. appId and appKey are reread from the prefs rather than taken from the fields.
     */
    private void packLoginResult(String carrier, String token) {
        String timeStamp = AbUniqueCodeUtil.getNetworkTime();
        String uniqueCode = AbUniqueCodeUtil.getUUID();
        String phoneModel = AppSysMgr.getManufacturer();
        Map<String,Object> signMap = new HashMap<String,Object>();
        appId = (String) AppSharePreferenceMgr.get(context, "appId", "");
        appKey = (String) AppSharePreferenceMgr.get(context, "appKey", "");
        signMap.put("appId",appId);
        signMap.put("accessToken", token);
        signMap.put("telecom",carrier);
        signMap.put("timestamp",timeStamp);
        signMap.put("randoms",uniqueCode);
        signMap.put("version", "2.0.4");
        signMap.put("device", phoneModel);
        String sign = AbObtainUtil.getSign(signMap,appKey);
        // The body carries the same seven fields as the signed map and adds only sign.
        JSONObject object = new JSONObject();
        try {
            object.put("appId", appId);
            object.put("accessToken", token);
            object.put("telecom",carrier);
            object.put("timestamp",timeStamp);
            object.put("randoms",uniqueCode);
            object.put("device", phoneModel);
            object.put("version", "2.0.4");
            object.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = object.toString();
        // On the CUCC path a carrier page is still open; it is closed here through the handler
        // stored in openCuccOauthPage().
        if (carrier.equals("CUCC")) {
            oauthHandler.disMiss();
            oauthHandler.finish();
        }
        loginCallBack(1000, result);
    }
    /**
     * Uploads from reportError() are fire-and-forget; both outcomes are ignored.
     */
    StringResponseHandler errorReportCallback = new StringResponseHandler()
    {
        @Override
        public void onSuccessText(String result) {
        }
        @Override
        public void onFailure(String message) {
        }
    };

    /**
     * Asks the server for the per-carrier credentials. An empty initAppId gives 1016, an empty
     * initAppKey gives 1017, and an empty UUID or network time gives 1018. A sent request answers
     * through preLoginCallback.
     */
    private void requestAccountInit() {
        String timeStamp = AbUniqueCodeUtil.getNetworkTime();
        String uniqueCode = AbUniqueCodeUtil.getUUID();
        String packageName = context.getApplicationInfo().packageName;
        Map<String,Object> signMap = new HashMap<String,Object>();
        signMap.put("action", "accountInit");
        signMap.put("appId", initAppId);
        signMap.put("client","2");
        signMap.put("bundleld", "");
        signMap.put("packageName",packageName);
        signMap.put("randoms",uniqueCode);
        signMap.put("timestamp",timeStamp);
        signMap.put("version","2.0.4");
        String sign = AbObtainUtil.getSign(signMap,initAppKey);
        if (AppStringUtils.isEmpty(initAppId)) {
            PRETYPE = 0;
            preInitCallBack(1016, "APPID为空，请配置APPID");
            return;
        } else if (AppStringUtils.isEmpty(initAppKey)) {
            PRETYPE = 0;
            preInitCallBack(1017, "AppKey为空，请配置AppKey");
            return;
        } else {
            // initAppId and initAppKey are known to be non-empty here, so only an empty UUID or
            // timestamp falls through to 1018.
            if (!AppStringUtils.isEmpty(initAppId) && !AppStringUtils.isEmpty(initAppKey) && !AppStringUtils.isEmpty(uniqueCode) && !AppStringUtils.isEmpty(timeStamp)) {
                Map<String, String> params = RequestParamBuilder.getInstance().buildAppInfoParams("accountInit", "2.0.4", initAppId, timeStamp, uniqueCode, "2", packageName, "", sign);
                ThreadedHttpClient httpClient = new ThreadedHttpClient(ApiUrls.ACCOUNT_INIT_URL);
                httpClient.post(params, preLoginCallback);
                return;
            } else {
                PRETYPE = 0;
                preInitCallBack(1018, "无网络(缺少时间参数)");
                return;
            }
        }
    }

    /**
     * Shared hop for the CMCC and CUCC success paths into packLoginResult().
     */
    private void handleTokenResult(String carrier, String token) {
        packLoginResult(carrier, token);
    }

    /**
     * Maps the operator code from AppSysMgr.getMNC() onto carrierType and that carrier's pre-init.
     * A code outside the three listed groups fails with 1007 and leaves carrierType unchanged.
     */
    private void initByOperator() {
        String operator = AppSysMgr.getMNC(context);
        // For example, "46001" misses this group, matches the next one, sets carrierType 3 and
        // runs preInitCucc().
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007")) {
            carrierType = 1;
            preInitCmcc();
        } else if (operator.equals("46001") || operator.equals("46006")
                || operator.equals("46009")) {
            carrierType = 3;
            preInitCucc();
        } else if (operator.equals("46003") || operator.equals("46005")
                || operator.equals("46011")) {
            carrierType = 2;
            preInitCtcc();
        } else {
            // 非三大运营商情况
            PRETYPE = 0;
            preInitCallBack(1007, "非三大运营商，无法使用一键登录");
        }
    }

    /**
     * Runs the CMCC pre-login with an 8000 ms timeout. A resultCode of 103000 sets PRETYPE to 1,
     * stores the time used by getAuthorization()'s 60-second age test, and reports 1022, which
     * starts any waiting login. Every other reply reports 1023.
     */
    private void preInitCmcc() {
        authnHelper = AuthnHelper.getInstance(context);
        authnHelper.setTimeOut(8000L);
        authnHelper.setDebugMode(true);
        authnHelper.umcLoginPre(cmccAppId, cmccAppKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(JSONObject jsonObject) {
                // A reply that arrives while MultiClickUtils.isFastClick() returns false is
                // dropped with no callback, so a waiting login is left pending.
                if (!MultiClickUtils.isFastClick()) {
                    return;
                }
                if ((jsonObject != null) && (jsonObject.has("resultCode"))) {
                    int resultCode = jsonObject.optInt("resultCode");
                    if (resultCode == 103000) {
                        PRETYPE = 1;
                        AppSharePreferenceMgr.put(context, "currentTime", System.currentTimeMillis());
                        preInitCallBack(1022, "移动预初始化完成");
                    } else {
                        PRETYPE = 0;
                        reportError("LOGIN","1023",jsonObject.toString());
                        preInitCallBack(1023, jsonObject.toString());
                    }
                } else {
                    PRETYPE = 0;
                    reportError("LOGIN","1023",String.valueOf(jsonObject));
                    preInitCallBack(1023, String.valueOf(jsonObject));
                }
            }
        });
    }

    /**
     * Unlike the other carriers, success here is reported straight after SDKManager.init()
     * returns, with no carrier reply to wait for.
     */
    private void preInitCucc() {
        SDKManager.setDebug(true);
        SDKManager.init(context, cuccAppKey, cuccAppId);
        PRETYPE = 1;
        preInitCallBack(1024, "联通预初始化完成");
        AppSharePreferenceMgr.put(context, "currentTime", System.currentTimeMillis());
        // Code 1024 does not trigger the dispatch in preInitCallBack() (only 1022 does), so a
        // waiting login is started here.
        if (loginPending == 1) {
            dispatchLogin();
        }
    }

    /**
     * Initialises the CTCC SDK and requests a pre-code. A reply with result 0 and a non-empty
     * number and accessCode keeps both in fields for the login activity, sets PRETYPE to 1 and
     * reports 1022. Any other reply reports 1004, and unparsable JSON reports 1014.
     */
    private void preInitCtcc() {
        CtAuth.getInstance().init(context, ctccAppId, ctccAppKey, null);
        CtAuth.getInstance().requestPreCode(null, new ResultListener() {

            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing result field also reads as 0, so the data check below decides the
                    // outcome.
                    int resultCode = object.optInt("result");
                    if (resultCode == 0) {
                        JSONObject jsonObject = object.optJSONObject("data");
                        if (jsonObject != null) {
                            phoneNumber = jsonObject.optString("number");
                            accessCode = jsonObject.optString("accessCode");
                            if (!AppStringUtils.isEmpty(phoneNumber) && !AppStringUtils.isEmpty(accessCode)) {
                                PRETYPE = 1;
                                AppSharePreferenceMgr.put(context, "currentTime", System.currentTimeMillis());
                                preInitCallBack(1022, "电信预初始化完成");
                                if (loginPending == 1) {
                                    dispatchLogin();
                                }
                            } else {
                                PRETYPE = 0;
                                reportError("LOGIN","1004",result);
                                preInitCallBack(1004, result);
                            }
                        } else {
                            PRETYPE = 0;
                            reportError("LOGIN","1004",result);
                            preInitCallBack(1004, result);
                        }
                    } else {
                        PRETYPE = 0;
                        reportError("LOGIN","1004",result);
                        preInitCallBack(1004, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PRETYPE = 0;
                    reportError("LOGIN","1014",e.getMessage());
                    preInitCallBack(1014, e.getMessage());
                }
            }
        });
    }

    /**
     * Opens the CUCC authorization screen and turns its outcome into a login result. A failure or
     * a non-zero code clears the cached carrier config and reports 1003; the cleared config makes
     * the next pre-init ask the server again.
     */
    private void openCuccOauthPage() {
        UiConfig uiConfig = new UiConfig("正在登陆...", 0, 10, true);
        UiOauthManager.getInstance().openOauthActivityForCode(uiConfig, new OauthListener() {

            @Override
            public void onFailed(OauthResultMode mode, UiOauthHandler oauthHandler) {
                clearCachedConfig();
                PRETYPE = 0;
                reportError("LOGIN","1003",mode.toString());
                loginCallBack(1003, mode.toString());
            }

            @Override
            public void onSuccess(OauthResultMode mode, UiOauthHandler oauthHandler) {
                // Must be set before handleTokenResult(), because packLoginResult() closes the
                // page through this field.
                OneKeyLoginManager.this.oauthHandler = oauthHandler;
                String result = mode.getObject().toString();
                int code = mode.getCode();
                if (!AppStringUtils.isEmpty(result) && code == 0) {
                    PRETYPE = 0;
                    handleTokenResult("CUCC", result);
                } else {
                    clearCachedConfig();
                    PRETYPE = 0;
                    reportError("LOGIN","1003",mode.toString());
                    loginCallBack(1003, mode.toString());
                }
            }
        });
    }

    /**
     * Starts the carrier-specific login once per pending request. carrierType 1 fetches a CMCC
     * token, 2 opens the login activity with the CTCC accessCode and phoneNumber, and any other
     * value, 0 included, opens the CUCC page.
     */
    private void dispatchLogin() {
        // Taken under the lock, so the posted 1022 callback and preInitCtcc()'s own check, which
        // may run on two threads, start one login between them.
        synchronized (this) {
            if (loginPending != 1) {
                return;
            }
            loginPending = 0;
        }
        if (carrierType == 1) {
            // 移动
            getCmccToken();
            loginPending = 0;
        } else if (carrierType == 2) {
            // 电信
            // 添加回调
            requireHandle = new RequireHandle(new OnRequireRefreshListener() {
                // Codes coming back from the login activity are passed on to the app's login
                // listener.
                public void OnRequire(int code, String msg) {
                    loginCallBack(code,msg);
                }
            });
            // The activity gets appId and appKey from the prefs, the same source that
            // packLoginResult() and reportError() read.
            appId = (String) AppSharePreferenceMgr.get(context, "appId", "");
            appKey = (String) AppSharePreferenceMgr.get(context, "appKey", "");
            AbActivityUtils.startShanYanOneKeyActivity(context, appId, appKey, accessCode,
                    phoneNumber);
            loginPending = 0;
        } else {
            // 联通
            PRETYPE = 0;
            openCuccOauthPage();
           loginPending = 0;
        }
    }

    /**
     * Requests the CMCC token with the ids from pre-init. A 103000 reply with a token goes to
     * packLoginResult(). 102121 returns 1011, and the four codes in the first test give 1007.
     * Other codes give 1015, a reply without resultCode gives 1007, and a null reply gives 1005;
     * each of these except 1011 clears the cached config.
     */
    private void getCmccToken() {
        authnHelper.getTokenExp(cmccAppId, cmccAppKey, null,
                new TokenListener() {
                    @Override
                    public void onGetTokenComplete(JSONObject jsonObject) {
                        if (!MultiClickUtils.isFastClick()) {
                            return;
                        }
                        if ((jsonObject != null)) {
                            // A token with another resultCode is handled below, like a reply without one.
                            if (jsonObject.has("token") && jsonObject.has("resultCode") && jsonObject.optInt("resultCode") == 103000) {
                                token = jsonObject.optString("token");
                                int resultCode = jsonObject.optInt("resultCode");
                                if (resultCode == 103000) {
                                    PRETYPE = 0;
                                    handleTokenResult("CMCC", token);
                                }
                            } else {
                                if (jsonObject.has("resultCode")) {
                                    int resultCode = jsonObject.optInt("resultCode");
                                    if (resultCode == 102101 || resultCode == 102102 || resultCode == 102103 || resultCode == 200025) {
                                        clearCachedConfig();
                                        PRETYPE = 0;
                                        reportError("LOGIN","1007",jsonObject.toString());
                                        loginCallBack(1007, jsonObject.toString());
                                    } else if (resultCode == 102121) {
                                        // Only this failure branch leaves PRETYPE at 1 and the
                                        // cached config in place.
                                        PRETYPE = 1;
                                        loginCallBack(1011, jsonObject.toString());
                                    } else {
                                        clearCachedConfig();
                                        PRETYPE = 0;
                                        reportError("LOGIN","1015",jsonObject.toString());
                                        loginCallBack(1015, jsonObject.toString());
                                    }
                                } else {
                                    clearCachedConfig();
                                    PRETYPE = 0;
                                    reportError("LOGIN","1007",jsonObject.toString());
                                    loginCallBack(1007, jsonObject.toString());
                                }
                            }
                        } else {
                            clearCachedConfig();
                            PRETYPE = 0;
                            reportError("LOGIN","1005",String.valueOf(jsonObject));
                            loginCallBack(1005, String.valueOf(jsonObject));
                        }
                    }
                });
    }

    /**
     * Blanks the eight carrier keys but keeps appId and appKey; the empty values make
     * loadCachedConfig() fall back to requestAccountInit() on the next pre-init.
     */
    private void clearCachedConfig() {
        AppSharePreferenceMgr.put(context, "cmccAppid", "");
        AppSharePreferenceMgr.put(context, "cmccAppkey", "");
        AppSharePreferenceMgr.put(context, "ctccAppid", "");
        AppSharePreferenceMgr.put(context, "ctccAppkey", "");
        AppSharePreferenceMgr.put(context, "cuccAppid", "");
        AppSharePreferenceMgr.put(context, "cuccAppkey", "");
        AppSharePreferenceMgr.put(context, "ctccGeneralAppId", "");
        AppSharePreferenceMgr.put(context, "ctccGeneralAppKey", "");
    }

    /**
     * Goes straight to initByOperator() when all six carrier values and appId and appKey are
     * non-empty in the prefs; otherwise it fetches fresh values with requestAccountInit().
     */
    private void loadCachedConfig() {
        cmccAppId = (String) AppSharePreferenceMgr.get(context, "cmccAppid", "");
        cmccAppKey = (String) AppSharePreferenceMgr.get(context, "cmccAppkey", "");
        ctccAppId = (String) AppSharePreferenceMgr.get(context, "ctccAppid", "");
        ctccAppKey = (String) AppSharePreferenceMgr.get(context, "ctccAppkey", "");
        cuccAppId = (String) AppSharePreferenceMgr.get(context, "cuccAppid", "");
        cuccAppKey = (String) AppSharePreferenceMgr.get(context, "cuccAppkey", "");
        appId = (String) AppSharePreferenceMgr.get(context, "appId","");
        appKey = (String) AppSharePreferenceMgr.get(context, "appKey","");
        if (!AppStringUtils.isEmpty(cmccAppId) && !AppStringUtils.isEmpty(cmccAppKey) && !AppStringUtils.isEmpty(ctccAppId) && !AppStringUtils.isEmpty(ctccAppKey) && !AppStringUtils.isEmpty(cuccAppId) && !AppStringUtils.isEmpty(cuccAppKey) && !AppStringUtils.isEmpty(appId) && !AppStringUtils.isEmpty(appKey)) {
            initByOperator();
        } else {
            requestAccountInit();
        }
    }

    /**
     * Delivers a pre-init code to the app on the main thread, posting through a main-looper
     * Handler when called from elsewhere. It then settles any pending login on that same thread.
     */
    public void preInitCallBack(final int code, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sdkInitListener.getPreCode(code, msg);
            // 1022 marks a finished pre-init, so a login waiting in getAuthorization() starts
            // here. Any code but 1022 and 1024 is a failed pre-init: the waiting login gets it.
            if (code == 1022) {
                if (loginPending == 1) {
                    dispatchLogin();
                }
            } else if (code != 1024 && loginPending == 1) {
                loginPending = 0;
                loginCallBack(code, msg);
            }
        } else {
            // The posted copy runs the same steps, so the listener call and any loginPending
            // change happen on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sdkInitListener.getPreCode(code, msg);
                    if (code == 1022) {
                        if (loginPending == 1) {
                            dispatchLogin();
                        }
                    } else if (code != 1024 && loginPending == 1) {
                        loginPending = 0;
                        loginCallBack(code, msg);
                    }
                }
            });

        }
    }

    /**
     * Receives each pre-init code, including the success codes 1022 and 1024.
     */
    public interface OnSDKInitListener
    {
        void getPreCode(int preCode, String msg);
    }

    /**
     * Receives login outcomes: 1000 with the signed JSON, or an error code with a message.
     */
    public interface OneKeyLoginListener
    {
        void getPhoneCode(int code, String msg);
    }

    /**
     * Uploads an error on a new thread so the caller does not wait for it. The upload is skipped
     * when appId, appKey, the UUID, the network time or the carrier name is empty, for example
     * before any accountInit reply has stored appId.
     */
    public void reportError(final String tradeType, String code, String msg) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String uniqueCode = AbUniqueCodeUtil.getUUID();
                requestTime = AbUniqueCodeUtil.getNetworkTime();
                // sequenceNum is the UUID with the request time appended.
                String sequenceNum = uniqueCode + requestTime;
                String phoneModel = AppSysMgr.getManufacturer();
                String carrier = AppSysMgr.getSysCarrier(context);
                String errorTime = AbUniqueCodeUtil.getNetworkTime();
                Map<String, Object> signMap = new HashMap<String, Object>();
                appId = (String) AppSharePreferenceMgr.get(context, "appId", "");
                appKey = (String) AppSharePreferenceMgr.get(context, "appKey", "");
                signMap.put("appId", appId);
                signMap.put("randoms", uniqueCode);
                signMap.put("timestamp", requestTime);
                signMap.put("sequenceNum", sequenceNum);
                signMap.put("device", phoneModel);
                signMap.put("tradeType", tradeType);
                signMap.put("telecom", carrier);
                // mobile is sent empty in both the sign map and the request params.
                signMap.put("mobile", "");
                signMap.put("code", code);
                signMap.put("msg", msg);
                signMap.put("errorTime", errorTime);
                String sign = AbObtainUtil.getSign(signMap, appKey);
                if (!AppStringUtils.isEmpty(appId) && !AppStringUtils.isEmpty(appKey) && !AppStringUtils.isEmpty(uniqueCode) && !AppStringUtils.isEmpty(requestTime) && !AppStringUtils.isEmpty(carrier)) {
                    Map<String, String> params = RequestParamBuilder.getInstance().buildLogParams(appId, uniqueCode, requestTime, sequenceNum, phoneModel, tradeType, carrier, "", code, msg, errorTime, sign);
                    ThreadedHttpClient httpClient = new ThreadedHttpClient(ApiUrls.ERROR_REPORT_URL);
                    httpClient.post(params, errorReportCallback);

                }
            }
        });
        thread.start();
    }

    /**
     * Delivers a login result on the main thread, posting when called from a background callback;
     * loginListener must already have been set by getAuthorization().
     */
    public void loginCallBack(final int code, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loginListener.getPhoneCode(code, msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loginListener.getPhoneCode(code, msg);
                }
            });

        }
    }
    /**
     * Starts a login, holding it behind pre-init when needed. loginPending is set before any
     * branch, so whichever of preInitCallBack() or dispatchLogin() runs next picks up the request.
     */
    public void getAuthorization(final Context context, OneKeyLoginListener loginListener) {
        this.loginListener = loginListener;
        if (Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Returns before loginPending is set, so this failure leaves no waiting login
                // behind.
                loginCallBack(1030, "未开启READ_PHONE_STATE权限");
                return;
            }
        }
            loginPending = 1;
            Long lastTime = (Long) AppSharePreferenceMgr.get(context, "currentTime", System.currentTimeMillis());
            // A currentTime stored 90000 ms ago gives an age of 90000, which exceeds 60000 and
            // resets PRETYPE to 0. A missing currentTime defaults to now and gives an age of 0.
            long age = System.currentTimeMillis() - lastTime;
            if (age > 1000 * 60) {
                PRETYPE = 0;
            }
            requireHandle = new RequireHandle(new OnRequireRefreshListener() {
                @Override
                public void OnRequire(int preCode, String msg) {
                    loginCallBack(preCode, msg);
                }
            });
            // Pre-init is still running; its 1022 or 1024 dispatches this pending login, and a
            // failure code answers it.
            if (PRETYPE == 2) {
                return;
            }
            String carrier = AppSysMgr.getSysCarrier(context);
            // A CTCC SIM re-runs pre-init here when PRETYPE is 0, and so does any SIM whose
            // pre-init stopped before a carrier was picked (carrierType 0). Every other case goes
            // straight to dispatchLogin().
            if (carrierType == 0 || (!carrier.isEmpty() && carrier.equals("CTCC"))) {
                if (PRETYPE == 0) {
                    checkNetworkAndPreInit();
                } else {
                    dispatchLogin();
                }
            } else {
                dispatchLogin();
            }
    }

    /**
     * Stores the context, the caller credentials and the init listener, marks pre-init as running
     * and starts it; results arrive later through sdkInitListener.
     */
    public void initData(Context context, String appId, String appKey, OnSDKInitListener sdkInitListener) {
        this.context = context;
        initAppId = appId;
        initAppKey = appKey;
        this.sdkInitListener = sdkInitListener;
        PRETYPE = 2;
        checkNetworkAndPreInit();
    }

}
