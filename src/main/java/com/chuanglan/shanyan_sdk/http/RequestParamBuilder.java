package com.chuanglan.shanyan_sdk.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The method of Generate request parameters
 */
public class RequestParamBuilder {


    /**
     * Eager singleton built when the class loads; it has no fields, so every call is independent.
     */
    private static RequestParamBuilder instance = new RequestParamBuilder();

    private RequestParamBuilder() {
    }

    public static RequestParamBuilder getInstance() {
        return instance;
    }

    /**
     * @param appId should be the required parameters
     * @param accessToken should be the required parameters
     * @param telecom should be the required parameters
     * @param timestamp should be the required parameters
     * @param randoms should be the required parameters
     * @param sign should be the required parameters
     * @param version should be the required parameters
     */
    public Map<String, String> buildAccessTokenParams(String appId, String accessToken,
                                                      String telecom, String timestamp, String randoms, String sign, String version) {

        // HashMap keeps no insertion order, so the put order here does not fix the field order in
        // the encoded body. encodeParams passes every value to URLEncoder.encode, which throws
        // NullPointerException on null, so no argument may be null when the map is posted. Each
        // call returns a new mutable map with seven entries. sign is stored as given; nothing here
        // computes or checks it.
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("accessToken", accessToken);
        params.put("randoms", randoms);
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        params.put("telecom", telecom);
        params.put("version", version);
        return params;
    }

    /**
     * @param appId should be the required parameters
     * @param accessCode should be the required parameters
     * @param mobile should be the required parameters
     * @param telecom should be the required parameters
     * @param timestamp should be the required parameters
     * @param randoms should be the required parameters
     * @param tradeNo should be the required parameters
     * @param sign should be the required parameters
     */
    public Map<String, String> buildTradeParams(String appId, String accessCode,
                                                String mobile, String telecom, String timestamp, String randoms, String tradeNo, String sign) {

        // Same rules as above: unordered, every value non-null. Returns a new map of eight entries
        // whose keys match the parameter names.
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("randoms", randoms);
        params.put("timestamp", timestamp);
        params.put("accessCode", accessCode);

        params.put("mobile", mobile);
        params.put("sign", sign);
        params.put("telecom", telecom);
        params.put("tradeNo", tradeNo);
        return params;
    }

    /**
     * @param action should be the required parameters
     * @param version should be the required parameters
     * @param appId should be the required parameters
     * @param timestamp should be the required parameters
     * @param randoms should be the required parameters
     * @param client should be the required parameters
     * @param packageName should be the required parameters
     * @param bundleId should be the required parameters
     * @param sign should be the required parameters
     */
    public Map<String, String> buildAppInfoParams(String action, String version, String appId,
                                                  String timestamp, String randoms, String client, String packageName, String bundleId, String sign) {

        // Returns a new map of nine entries; iteration order does not follow the put order, and no
        // value may be null once posted.
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("appId", appId);
        params.put("client", client);
        params.put("bundleld", bundleId);
        params.put("packageName", packageName);

        params.put("randoms", randoms);
        params.put("timestamp", timestamp);
        params.put("version", version);
        params.put("sign", sign);
        return params;
    }


    /**
     * @param appId should be the required parameters
     * @param mobileNumber should be the required parameters
     * @param client should be the required parameters
     * @param ip should be the required parameters
     * @param IMEI should be the required parameters
     * @param action should be the required parameters
     * @param randoms should be the required parameters
     * @param timestamp should be the required parameters
     * @param device should be the required parameters Device information
     * @param sign should be the required parameters
     */

    public Map<String, String> buildDeviceParams(String appId, String mobileNumber,
                                                 String client, String ip, String IMEI, String action, String randoms, String timestamp, String device, String sign) {

        // Returns a new map of ten entries whose keys match the parameter names, including the
        // upper-case "IMEI". Values are stored unchanged, and none may be null once posted.
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("device", device);
        params.put("mobileNumber", mobileNumber);
        params.put("client", client);
        params.put("ip", ip);
        params.put("IMEI", IMEI);
        params.put("action", action);
        params.put("randoms", randoms);
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        return params;
    }

    /**
     * @param appId should be the required parameters
     * @param randoms should be the required parameters
     * @param timestamp should be the required parameters
     * @param sequenceNum should be the required parameters
     * @param device should be the required parameters Device information
     * @param tradeType should be the required parameters
     * @param telecom should be the required parameters
     * @param mobile should be the required parameters
     * @param code should be the required parameters
     * @param msg should be the required parameters
     * @param errorTime should be the required parameters
     * @param sign should be the required parameters
     */
    public Map<String, String> buildLogParams(String appId, String randoms,
                                              String timestamp, String sequenceNum, String device, String tradeType, String telecom, String mobile, String code, String msg, String errorTime, String sign) {

        // Returns a new map of twelve entries whose keys match the parameter names. msg and the
        // other values are encoded only when posted, so they may contain any characters but must
        // not be null.
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("randoms", randoms);
        params.put("timestamp", timestamp);
        params.put("sequenceNum", sequenceNum);
        params.put("device", device);
        params.put("tradeType", tradeType);
        params.put("telecom", telecom);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("msg", msg);
        params.put("errorTime", errorTime);
        params.put("sign", sign);
        return params;
    }

    /**
     * @param appId should be the required parameters
     * @param telecom should be the required parameters
     * @param type should be the required parameters
     * @param action should be the required parameters
     * @param randoms should be the required parameters
     * @param timestamp should be the required parameters
     * @param device should be the required parameters Device information
     * @param sign should be the required parameters
     */
    public Map<String, String> buildTypeParams(String appId, String telecom,
                                               String type, String action, String randoms, String timestamp, String device, String sign) {

        // Returns a new map of eight entries whose keys match the parameter names; order is not
        // kept, and values must not be null.
        Map<String, String> params = new HashMap<>();
        params.put("device", device);
        params.put("appId", appId);
        params.put("action", action);
        params.put("telecom", telecom);
        params.put("type", type);
        params.put("randoms", randoms);
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        return params;
    }

    /**
     * @param appId should be the required parameters
     * @param timestamp should be the required parameters
     * @param bundleId should be the required parameters
     * @param randoms should be the required parameters
     * @param client should be the required parameters
     * @param packageName should be the required parameters
     * @param packageSign should be the required parameters
     * @param sign should be the required parameters
     */
    public Map<String, String> buildPackageParams(String appId, String timestamp,
                                                  String bundleId, String randoms, String client, String packageName, String packageSign, String sign) {

        // Returns a new map of eight entries whose keys match the parameter names. packageSign and
        // sign are separate values, both stored as given.
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("randoms", randoms);
        params.put("timestamp", timestamp);
        params.put("client", client);
        params.put("packageName", packageName);

        params.put("packageSign", packageSign);
        params.put("sign", sign);
        params.put("bundleId", bundleId);

        return params;
    }

}
