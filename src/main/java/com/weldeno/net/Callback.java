/*
 * Two-outcome result interface; HttpClient reports transport and parse errors through onFailure
 * with code -1.
 */
package com.weldeno.net;

/**
 * 请求结果回调
 */
public interface Callback<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
