/*
 * Single shared receiver for the SMS delivery-report broadcast registered by SmsCodeSender. It
 * only logs that the recipient got the message and does not change the registration flow.
 */
package com.weldeno.moduel.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldeno.utils.LogUtil;

/**
 * Description : 短信回执接收器
 */
class SmsDeliveredReceiver extends BroadcastReceiver {
	
    private static SmsDeliveredReceiver instance;

    private SmsDeliveredReceiver() {
	
    }

    /**
     * One shared instance lets unregisterReceivers remove the same object that the constructor
     * registered.
     */
    public static synchronized SmsDeliveredReceiver getInstance() {
        if (instance == null) {
            instance = new SmsDeliveredReceiver();
        }
        return instance;
    }
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	LogUtil.logDebug("收信人已经成功接收");
    }
}
