/*
 * Returns the username field from response data, or null when it is absent.
 */
package com.weldeno.utils;

import org.json.JSONObject;

public class JsonUtil {
    /**
     * 应答 data 中的账号
     */
    public static String getAccount(JSONObject data) {
        return data.optString("username", null);
    }
}
