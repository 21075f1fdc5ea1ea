/*
 * Reads the device maker from Build and the SIM operator code from TelephonyManager, and maps that
 * code to one of three carrier labels through fixed lists.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AppSysMgr {
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The SIM operator (MCC + MNC), e.g. "46001"; "" when unknown.
     */
    public static String getMNC(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        // Turning null into "" lets getSysCarrier call equals on the result without a null check.
        return operator == null ? "" : operator;
    }

    /**
     * "CMCC", "CUCC" or "CTCC" from the SIM operator, with the lists OneKeyLoginManager uses;
     * otherwise "".
     */
    public static String getSysCarrier(Context context) {
        String operator = getMNC(context);
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007")) {
            return "CMCC";
        } else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            return "CUCC";
        } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return "CTCC";
        }
        // Any code outside the three lists, including "", gives "" rather than a label.
        return "";
    }
}
