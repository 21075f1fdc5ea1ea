/*
 * Single shared receiver for the SMS send-result broadcast. It drives SmsCodeSender's flow by
 * marking the message as sent and, on success, scheduling the server registration request three
 * seconds later. On any other result code it ends the cycle through notifyListener with an empty
 * status.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldeno.utils.LogUtil;

/**
 * Description : 短信发送接收器
 */
class SmsSentReceiver extends BroadcastReceiver {
	
    private static SmsSentReceiver instance;

    private SmsSentReceiver() {
	
    }

    public static synchronized SmsSentReceiver getInstance() {
        if (instance == null) {
            instance = new SmsSentReceiver();
        }
        return instance;
    }
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // Set before the result check, so the 15-second timeout stays quiet even on a failed send,
        // which the else branch reports instead.
        SmsCodeSender.smsSent = true;
		LogUtil.logDebug("getResultCode : " + getResultCode());
        if (getResultCode() == Activity.RESULT_OK) {
            LogUtil.logDebug("发送成功");
            // Reset here so the retries in SmsCodeSender's handler get their full budget of four
            // attempts.
            SmsCodeSender.retryCount = 0;
            SmsCodeSender.handler.sendEmptyMessageDelayed(0, 3 * 1000);
        } else {
            SmsCodeSender.notifyListener("");
        }
    }
}
