/*
 * Checks that every build…Params method of the RequestParamBuilder instance returns a map with
 * exactly one entry per argument, each stored under a key equal to the string passed in. Each
 * argument is the name of its intended key, so a swapped, dropped or misspelt key shows up as a
 * size mismatch or a key that differs from its value.
 */
package com.chuanglan.shanyan_sdk.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestParamBuilderTest {
    /** Each argument is passed as its key's name, so each entry must map a key to itself. */
    private static void assertKeysHoldTheirFields(int fields, Map<String, String> params) {
        // The map's text is the failure message, so a wrong count shows which keys are present;
        // two arguments written under one key collapse into a single entry and fail here.
        assertEquals(params.toString(), fields, params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            assertEquals(entry.getKey(), entry.getValue());
        }
    }

    @Test
    public void eachMapHoldsEveryFieldUnderItsKey() {
        RequestParamBuilder b = RequestParamBuilder.getInstance();
        // Seven arguments must give seven entries; for example, the argument "sign" must come back
        // as the entry sign=sign.
        assertKeysHoldTheirFields(7, b.buildAccessTokenParams("appId", "accessToken", "telecom", "timestamp",
                "randoms", "sign", "version"));
        assertKeysHoldTheirFields(8, b.buildTradeParams("appId", "accessCode", "mobile", "telecom", "timestamp",
                "randoms", "tradeNo", "sign"));
        // The code's own key for the bundle id is "bundleld".
        assertKeysHoldTheirFields(9, b.buildAppInfoParams("action", "version", "appId", "timestamp", "randoms",
                "client", "packageName", "bundleld", "sign"));
        assertKeysHoldTheirFields(10, b.buildDeviceParams("appId", "mobileNumber", "client", "ip", "IMEI",
                "action", "randoms", "timestamp", "device", "sign"));
        assertKeysHoldTheirFields(12, b.buildLogParams("appId", "randoms", "timestamp", "sequenceNum", "device",
                "tradeType", "telecom", "mobile", "code", "msg", "errorTime", "sign"));
        assertKeysHoldTheirFields(8, b.buildTypeParams("appId", "telecom", "type", "action", "randoms",
                "timestamp", "device", "sign"));
        assertKeysHoldTheirFields(8, b.buildPackageParams("appId", "timestamp", "bundleId", "randoms", "client",
                "packageName", "packageSign", "sign"));
    }
}
