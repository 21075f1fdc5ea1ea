/*
 * Compares BASE64Commom.encode with java.util.Base64 and checks that decode accepts both its own
 * spaced output and plain standard Base64.
 */
package com.chuanglan.shanyan_sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class BASE64CommomTest {
    /** Standard Base64 with a space after every 60 characters; 45, 46, 47 bytes give 0, 2, 1 '='. */
    @Test
    public void encodeAndDecodeRoundTrip() {
        assertEquals("", BASE64Commom.encode(new byte[0]));
        // 45 bytes encode to exactly 60 characters, so the expected string ends in a lone space.
        // 46 and 47 bytes give 64 characters, so 4 characters follow the space.
        for (int length = 45; length <= 47; length++) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = (byte) (i * 37 + 200);
            }
            String standard = Base64.getEncoder().encodeToString(data);
            String encoded = BASE64Commom.encode(data);
            assertEquals(standard.substring(0, 60) + " " + standard.substring(60), encoded);
            assertArrayEquals(data, BASE64Commom.decode(encoded));
            assertArrayEquals(data, BASE64Commom.decode(standard));
        }
    }
}
