/*
 * ShanYanOneKeyActivity calls this with code 1000 and the signed login JSON.
 */
package com.chuanglan.shanyan_sdk.listener;

/**
 * Receives a result code and its message.
 */
public interface OnRequireRefreshListener {
    void OnRequire(int code, String msg);
}
