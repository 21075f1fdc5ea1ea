/*
 * Fetches a name from AccountRequests.fastRegister on a new background thread and delivers the
 * result on the main thread through the Callback. A null or empty name counts as failure, reported
 * with code 0.
 */
package com.weldeno.moduel.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weldeno.net.Callback;

/**
 * 在后台线程取一个免注册账号名，在主线程回调
 */
public class FastRegisterTask {
    private final Callback<String> callback;

    public FastRegisterTask(Callback<String> callback) {
        this.callback = callback;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String name = AccountRequests.fastRegister();
                // The blocking fetch stays off the main thread. Posting the result to the main
                // Looper lets the callbacks touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(name)) {
                            callback.onSuccess(name);
                        } else {
                            // 取不到账号名：RegisterDialog 改用随机账号名
                            callback.onFailure(0, "");
                        }
                    }
                });
            }
        }).start();
    }
}
