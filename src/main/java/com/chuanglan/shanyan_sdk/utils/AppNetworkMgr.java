/*
 * Reads device state through TelephonyManager and ConnectivityManager: whether the SIM is ready,
 * whether mobile data is on and whether the active network is WiFi.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class AppNetworkMgr {
    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Whether mobile data is switched on. args is not used.
     */
    public static boolean getMobileDataState(Context context, Object[] args) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.isDataEnabled();
    }

    /**
     * Whether the active network is WiFi.
     */
    public static boolean isWifiByType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network this gives false rather than throwing.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
