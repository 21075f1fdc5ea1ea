/*
 * Checks that WebCookieHelper.syncCookies sets two cookies for the forum host after a login.
 * wap_data is a form-encoded set of session fields, and wap_token is derived from the user id.
 * split turns both the cookie header and the wap_data value into maps.
 */
package com.weldeno.moduel.web;

import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;

import com.weldeno.data.UserSession;
import com.weldeno.testing.TestEnv;
import com.weldeno.utils.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebCookieHelperTest {

    /**
     * Splits at each separator and then at the first '=' of each pair, URL-decoding the value. A
     * pair with no '=' makes substring throw, and a repeated key keeps its last value.
     */
    private static Map<String, String> split(String text, String separator) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    @Test
    public void syncSetsBothCookiesForTheForum() throws Exception {
        TestEnv.server();
        TestEnv.initSession();
        JsBridgeTest.login("cookieuser1", "secret12");
        UserSession session = UserSession.getInstance();
        new WebCookieHelper(session.getContext()).syncCookies(session.getToken());

        // The cookie header comes back as name=value pairs joined by '; ', and wap_data's value as
        // pairs joined by '&'.
        Map<String, String> cookies = split(CookieManager.getInstance().getCookie("wap.gamesite.example/forum"), "; ");
        Map<String, String> data = split(cookies.get("wap_data"), "&");
        assertEquals("1001", data.get("ai"));
        assertEquals(session.getUserId(), data.get("ui"));
        assertEquals(session.getToken(), data.get("tk"));
        assertEquals(session.getDeviceNo(), data.get("dn"));
        assertEquals("sdk", data.get("fr"));
        // wap_token is EncryptUtil.encrypt of the user id wrapped as CH#<id>%WAP, then uppercased;
        // for user id 42 the input would be CH#42%WAP.
        assertEquals(EncryptUtil.encrypt("CH#" + session.getUserId() + "%WAP").toUpperCase(), cookies.get("wap_token"));
    }
}
