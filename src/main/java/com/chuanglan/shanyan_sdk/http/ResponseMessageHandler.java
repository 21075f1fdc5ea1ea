/*
 * Delivers messages on the looper it was built with and turns each what code into a call on its
 * target HttpResponseHandler. The obj is cast by code: ResponseInfo for headers, byte[] for
 * success and String for failure. Other codes are ignored.
 */
package com.chuanglan.shanyan_sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ResponseMessageHandler extends Handler {
    public final int ON_HEADERS_RECEIVED = 0;
    public final int ON_STARTED = 1;
    public final int ON_COMPLETED = 2;
    public final int ON_SUCCESS = 3;
    public final int ON_FAIL = 4;

    HttpResponseHandler target;

    public ResponseMessageHandler(Looper looper, HttpResponseHandler target) {
        super(looper);
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message with the wrong obj type for its code would throw a ClassCastException here, on
        // the looper thread.
        switch (msg.what) {
            case ON_HEADERS_RECEIVED:
                target.onHeaders((ResponseInfo) msg.obj);
                break;
            case ON_STARTED:
                target.onStart();
                break;
            case ON_COMPLETED:
                target.onFinish();
                break;
            case ON_SUCCESS:
                target.onSuccess((byte[]) msg.obj);
                break;
            case ON_FAIL:
                target.onFailure((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
