/*
 * Computes a request signature from a map of fields and a key; ShanYanOneKeyActivity signs its
 * login result with it.
 */
package com.chuanglan.shanyan_sdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class AbObtainUtil {
    /**
     * Fields sorted by key, null or empty values skipped, joined as k=v with '&', the key appended
     * directly (it may be empty); returns Base64 of the SHA-256 of that text in UTF-8.
     * Example: {b=2, a=1, c=""} with key "k" signs "a=1&b=2k".
     */
    public static String getSign(Map<String, Object> map, String key) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap orders the keys by natural String order, so the signed text does
        // not depend on the caller's map order. A null key makes this copy throw
        // NullPointerException.
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(map).entrySet()) {
            Object value = entry.getValue();
            if (value == null || value.toString().length() == 0) {
                continue;
            }
            // The separator goes only between kept pairs, so a skipped first field leaves no
            // leading '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        sb.append(key);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return BASE64Commom.encode(digest.digest(sb.toString().getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
