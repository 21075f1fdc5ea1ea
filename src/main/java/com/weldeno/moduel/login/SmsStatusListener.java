/*
 * Callback that SmsCodeSender uses to report the end of an SMS registration attempt. The status is
 * the server message for code 301 and empty otherwise.
 */
package com.weldeno.moduel.login;

/**
 * 短信状态监听器
 */
public interface SmsStatusListener {
    void onStatusChanged(String status);
}
