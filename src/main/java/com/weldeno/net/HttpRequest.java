/*
 * Builds one passport request. setPath or setUrl sets the address. put fills an insertion-ordered
 * map, which HttpClient later sorts and may sign. The add*Params helpers pull device, app, user
 * and time values from UserSession. Null values are dropped instead of stored.
 */
package com.weldeno.net;

import android.os.Build;
import android.text.TextUtils;

import com.weldeno.data.UserSession;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 通行证请求：地址与参数
 */
public class HttpRequest {
    /**
     * 通行证服务器地址，可由系统属性 weldeno.passport.base 指定
     */
    static final String DEFAULT_BASE = "https://passport.sdk.example/";

    private String url;
    private String token;
    private boolean sign;
    private final Map<String, String> params = new LinkedHashMap<>();

    public void setPath(String path) {
        // The base is read on every call, so a system property set later applies to requests built
        // after it.
        url = System.getProperty("weldeno.passport.base", DEFAULT_BASE) + path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void addDeviceParams() {
        put("dn", UserSession.getInstance().getDeviceNo());
        put("dm", Build.MODEL);
    }

    public void addCommonParams() {
        put("sv", UserSession.getInstance().getSdkVersion());
        // Whole seconds, truncated: 12345 ms becomes "12".
        put("ts", String.valueOf(System.currentTimeMillis() / 1000));
    }

    public void addGameParams() {
        put("ai", UserSession.getInstance().getAppId());
    }

    public void addUserParams() {
        UserSession session = UserSession.getInstance();
        String userId = session.getUserId();
        // A token from setToken wins over the session's, so setToken must be called before
        // addUserParams to take effect. An empty id or token adds no key.
        String userToken = token != null ? token : session.getToken();
        if (!TextUtils.isEmpty(userId)) {
            put("ui", userId);
        }
        if (!TextUtils.isEmpty(userToken)) {
            put("tk", userToken);
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @param sign 是否用游戏的 appKey 签名参数
     */
    public void setOptions(boolean sign, boolean encrypt) {
        this.sign = sign;
    }

    public boolean isSign() {
        return sign;
    }
}
