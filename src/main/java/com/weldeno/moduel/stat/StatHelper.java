/*
 * Reports named events to stat/event with game and user params. The callback ignores both
 * outcomes, so a failed report is dropped without notice and callers never wait.
 */
package com.weldeno.moduel.stat;

import com.weldeno.net.Callback;
import com.weldeno.net.HttpClient;
import com.weldeno.net.HttpRequest;

import java.util.Map;

/**
 * 事件统计，应答不处理
 */
public class StatHelper {

    public static void onLoginDialogShow() {
        report("login_dialog_show");
    }

    public static void onRegisterRequest() {
        report("register_request");
    }

    public static void onRegisterComplete() {
        report("register_complete");
    }

    private static void report(String event) {
        HttpRequest request = new HttpRequest();
        request.setPath("stat/event");
        request.addGameParams();
        request.addUserParams();
        request.put("ev", event);
        // enqueue always invokes its callback, so an empty one is still required here.
        HttpClient.enqueue(request, new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
}
