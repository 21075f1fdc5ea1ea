/*
 * Drives ResponseMessageHandler and net.IHandler with one recording HttpResponseHandler. It checks
 * that message codes 0 to 4 reach onHeaders, onStart, onFinish, onSuccess and onFailure, in that
 * order, each getting msg.obj as its argument, and that code 5 produces no call.
 */
package com.chuanglan.shanyan_sdk.http;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chuanglan.shanyan_sdk.net.IHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseMessageHandlerTest {
    /** ResponseMessageHandler and its twin net.IHandler map codes 0..4 to the same callbacks. */
    @Test
    public void eachMessageCodeReachesItsCallback() {
        // One list is shared by both handlers and cleared before each, so each handler's calls are
        // checked on their own.
        final List<String> calls = new ArrayList<>();
        HttpResponseHandler target = new HttpResponseHandler() {
            @Override
            public void onHeaders(ResponseInfo info) {
                calls.add("headers " + info.contentType + " " + info.length);
            }

            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }

            @Override
            public void onSuccess(byte[] response) {
                calls.add("success " + new String(response));
            }

            @Override
            public void onFailure(String response) {
                calls.add("failure " + response);
            }
        };
        Looper main = Looper.getMainLooper();
        // handleMessage is called directly, so each callback runs at once on the test thread and
        // no looper has to be idled before the assertion.
        for (Handler handler : new Handler[] {new ResponseMessageHandler(main, target), new IHandler(main, target)}) {
            calls.clear();
            handler.handleMessage(Message.obtain(handler, 0, new ResponseInfo("text/plain", 2)));
            handler.handleMessage(Message.obtain(handler, 1));
            handler.handleMessage(Message.obtain(handler, 2));
            handler.handleMessage(Message.obtain(handler, 3, "ok".getBytes()));
            handler.handleMessage(Message.obtain(handler, 4, "bad"));
            // Code 5 is past the handled range, and the expected list has no sixth entry, so this
            // message must reach no callback.
            handler.handleMessage(Message.obtain(handler, 5));
            // The handler's class name is the failure message, which tells which of the two
            // handlers diverged.
            assertEquals(handler.getClass().getName(), Arrays.asList("headers text/plain 2", "start", "finish",
                    "success ok", "failure bad"), calls);
        }
    }
}
