/*
 * Supplies the timestamp and random nonce that ShanYanOneKeyActivity puts into each signed login
 * result; the time comes from the device clock.
 */
package com.chuanglan.shanyan_sdk.utils;

import java.util.UUID;

public class AbUniqueCodeUtil {
    /**
     * The current time in milliseconds, as text.
     */
    public static String getNetworkTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * A new random UUID, 32 hex digits without dashes.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
