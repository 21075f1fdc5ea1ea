/*
 * Sends passport requests through ThreadedHttpClient. buildParams sorts the parameters and, when
 * signing is on, adds an sn digest. parse reads the JSON envelope into an HttpResponse. execute
 * returns that response directly. enqueue flattens the data object into a string map for a
 * Callback. Code -1 marks transport or parse failures, 200 marks success, and any other server
 * code is passed through unchanged.
 */
package com.weldeno.net;

import com.chuanglan.shanyan_sdk.http.StringResponseHandler;
import com.chuanglan.shanyan_sdk.http.ThreadedHttpClient;
import com.weldeno.data.UserSession;
import com.weldeno.utils.EncryptUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通行证请求客户端，基于 ThreadedHttpClient
 */
public class HttpClient {

    /**
     * 同步请求，不能在主线程调用
     */
    public static HttpResponse execute(HttpRequest request) {
        final HttpResponse response = new HttpResponse();
        // If the request fails, onFailure sets only msg, so -1 remains as the failure code.
        response.code = -1;
        new ThreadedHttpClient(request.getUrl(), false).post(buildParams(request), new StringResponseHandler() {
            @Override
            public void onSuccessText(String text) {
                parse(text, response);
            }

            @Override
            public void onFailure(String message) {
                response.msg = message;
            }
        });
        return response;
    }

    /**
     * 异步请求，结果在主线程回调；data 对象按字符串 map 交给 callback
     */
    public static void enqueue(HttpRequest request, final Callback<Map<String, String>> callback) {
        new ThreadedHttpClient(request.getUrl()).post(buildParams(request), new StringResponseHandler() {
            @Override
            public void onSuccessText(String text) {
                HttpResponse response = new HttpResponse();
                // There are three outcomes. An unparseable body gives -1 with the JSON error text.
                // A parsed body whose code is not 200 passes on the server's code and msg.
                // Anything else is success.
                if (!parse(text, response)) {
                    callback.onFailure(-1, response.msg);
                } else if (!response.isSuccess()) {
                    callback.onFailure(response.code, response.msg);
                } else {
                    Map<String, String> data = new HashMap<>();
                    // parse stores the result of optJSONObject, so data is a JSONObject or null. A
                    // missing or non-object data field yields an empty map. optString turns values
                    // into their string forms, so {"n":5} maps n to "5".
                    JSONObject json = (JSONObject) response.data;
                    if (json != null) {
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            data.put(key, json.optString(key));
                        }
                    }
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(-1, message);
            }
        });
    }

    private static Map<String, String> buildParams(HttpRequest request) {
        // The TreeMap sorts keys, so the signed text does not depend on put order. For example,
        // ts=9 and ai=7 become "ai=7&ts=9", and the app key is appended before MD5. sn is added
        // after the text is built, so it is never part of its own input.
        Map<String, String> params = new TreeMap<>(request.getParams());
        if (request.isSign()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
            params.put("sn", EncryptUtil.md5(sb + UserSession.getInstance().getAppKey()));
        }
        return params;
    }

    private static boolean parse(String text, HttpResponse response) {
        try {
            JSONObject json = new JSONObject(text);
            // A missing code defaults to -1; a missing msg becomes an empty string.
            response.code = json.optInt("code", -1);
            response.msg = json.optString("msg");
            response.data = json.optJSONObject("data");
            return true;
        } catch (JSONException e) {
            response.code = -1;
            response.msg = e.getMessage();
            return false;
        }
    }
}
