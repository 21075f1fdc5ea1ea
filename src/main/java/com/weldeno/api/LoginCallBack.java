/*
 * Reports a login as success with three strings or as failure with a message.
 */
package com.weldeno.api;

/**
 * 登录结果回调，由游戏实现
 */
public interface LoginCallBack {
    void success(String username, String userId, String token);

    void failed(String msg);
}
