/*
 * Process-wide singleton holding the application context, the SDK settings read from the manifest
 * meta-data and the fields of the current login. init must run first: every method that touches
 * context, such as the fast account, device number and orientation, throws NullPointerException
 * before it. The login fields are plain in-memory setters and getters and are lost when the
 * process ends, while the fast account is saved in the weldeno_session preferences file.
 */
package com.weldeno.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weldeno.utils.ActivityUtil;
import com.weldeno.utils.SystemUtil;

/**
 * 当前登录会话与 SDK 配置（游戏在启动时调用一次 init）
 */
public class UserSession {
    static final String SDK_VERSION = "1.0.0";
    private static final String PREFS = "weldeno_session";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final UserSession instance = new UserSession();

    private Context context;
    private int appId;
    private String appKey;
    private String smsNumber;
    private String oneKeyAppId;
    private String oneKeyAppKey;

    private String userId;
    private String username;
    private String token;
    private long loginTime;
    private String bindMobile;
    private String nickname;
    private String userFlag;
    private String accountFace;
    private String authIdentity;
    private String identityType;

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * 保存应用 Context，读取 AndroidManifest 中的 meta-data 配置，并开始跟踪当前 Activity
     */
    public void init(Context context) {
        // The application context is kept instead of the passed activity, so this static singleton
        // does not keep an activity alive.
        this.context = context.getApplicationContext();
        try {
            ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(
                    this.context.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data is treated as an empty Bundle, so the lookups below return null
            // instead of failing on a null metaData.
            Bundle meta = info.metaData != null ? info.metaData : new Bundle();
            // String.valueOf accepts a value stored as a number or as text. A missing key gives
            // the text "null", parseInt then throws NumberFormatException, and the catch below
            // leaves appId at 0 and the later fields unread.
            appId = Integer.parseInt(String.valueOf(meta.get("WELDENO_APP_ID")));
            appKey = meta.getString("WELDENO_APP_KEY");
            // A missing WELDENO_SMS_NUMBER becomes the text "null", not null.
            smsNumber = String.valueOf(meta.get("WELDENO_SMS_NUMBER"));
            oneKeyAppId = meta.getString("ONEKEY_APP_ID");
            oneKeyAppKey = meta.getString("ONEKEY_APP_KEY");
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
        }
        // ActivityUtil.init runs even when reading the meta-data failed; the cast relies on
        // getApplicationContext returning the Application.
        ActivityUtil.init((Application) this.context);
    }

    public Context getContext() {
        return context;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    public String getOneKeyAppId() {
        return oneKeyAppId;
    }

    public String getOneKeyAppKey() {
        return oneKeyAppKey;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getDeviceNo() {
        return SystemUtil.getDeviceId(context);
    }

    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * 本地保存的免注册账号
     */
    public String getFastAccount() {
        return prefs().getString("fast_account", null);
    }

    public void setFastAccount(String account) {
        prefs().edit().putString("fast_account", account).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public void setAccountFace(String accountFace) {
        this.accountFace = accountFace;
    }

    public void setAuthIdentity(String authIdentity) {
        this.authIdentity = authIdentity;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }
}
