/*
 * Turns the request's parameter map into a form-encoded string, with each key and value
 * URL-encoded as UTF-8 and joined with '&' in the map's iteration order.
 */
package com.weldeno.http;

import com.weldeno.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 把请求参数编码成一个表单字符串
 */
public class RequestEncoder {
    public static String encode(HttpRequest request) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder.encode throws NullPointerException on null, so every parameter needs
                // a non-null key and value.
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
