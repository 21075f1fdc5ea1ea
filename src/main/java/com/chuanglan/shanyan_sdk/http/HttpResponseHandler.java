/*
 * Base class for HTTP response callbacks that turns an open connection into a status check, a
 * ResponseInfo, a body byte array and a final onFinish. In sync mode handleResponse calls the
 * callbacks directly on the calling thread. In async mode it posts messages to a
 * ResponseMessageHandler, which calls the same callbacks on the main thread. Either way onFinish
 * (or ON_COMPLETED) comes after success or failure.
 */
package com.chuanglan.shanyan_sdk.http;

import android.os.Looper;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 响应处理的基类
 */
public abstract class HttpResponseHandler {
    ResponseMessageHandler handler;

    public HttpResponseHandler() {
        // Binding to the main looper means async callbacks run on the UI thread, whichever thread
        // calls handleResponse.
        handler = new ResponseMessageHandler(Looper.getMainLooper(), this);
    }

    public void onStart() {
    }

    public void onHeaders(ResponseInfo info) {
    }

    /**
     * Callback - this is where you put the code to handle the body of the
     * response.
     *
     * @param response The response body as an array of bytes
     */
    public abstract void onSuccess(byte[] response);

    public abstract void onFailure(String response);

    /**
     * Copies the stream in 2048-byte chunks until read returns -1, so a 5000-byte body is read as
     * 2048, 2048 and 904 bytes.
     */
    protected byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream rtnBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int length;
        while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
            rtnBuffer.write(buffer, 0, length);
        }
        rtnBuffer.flush();
        rtnBuffer.close();
        return rtnBuffer.toByteArray();
    }

    public void handleResponse(HttpURLConnection conn, boolean async) {
        try {
            // Only 2xx counts as success: 204 still reads the body, while 304 or 404 reports "Bad
            // Response Code".
            if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 300) {
                String contentType = conn.getContentType();
                // HttpURLConnection reports -1 here when the length is unknown, and that value
                // goes into ResponseInfo.
                int length = conn.getContentLength();
                ResponseInfo headers = new ResponseInfo(contentType, length);
                if (async) {
                    // Messages on one looper are delivered in the order they are sent, so
                    // onHeaders runs before onSuccess.
                    handler.sendMessage(Message.obtain(handler, handler.ON_HEADERS_RECEIVED, headers));
                } else {
                    onHeaders(headers);
                }
                InputStream content = new BufferedInputStream(conn.getInputStream());
                byte[] response = readStream(content);
                if (async) {
                    handler.sendMessage(Message.obtain(handler, handler.ON_SUCCESS, response));
                } else {
                    onSuccess(response);
                }
            } else {
                if (async) {
                    handler.sendMessage(Message.obtain(handler, handler.ON_FAIL, "Bad Response Code"));
                } else {
                    // 错误返回码的情况，交给 onFailure 回调去处理
                    onFailure("Bad Response Code");
                }
            }
        } catch (IOException err) {
            if (async) {
                handler.sendMessage(Message.obtain(handler, handler.ON_FAIL, err.toString()));
            } else {
                onFailure(err.toString());
            }
        } finally {
            // Runs after success, a bad status or an IOException, so onFinish is always the last
            // callback of a request.
            conn.disconnect();
            if (async) {
                handler.sendMessage(Message.obtain(handler, handler.ON_COMPLETED));
            } else {
                onFinish();
            }
        }
    }

    public void onFinish() {
    }
}
