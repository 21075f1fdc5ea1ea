package com.chuanglan.shanyan_sdk.http;

import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base HttpUrlConnection-based HTTP Client.
 */
public class BaseHttpClient {
    private String url = null;
    private URL requestUrl = null;

    private Map<String, String> headers = null;

    /**
     * Used by get and post; ThreadedHttpClient sets it in its constructors.
     */
    boolean async = true;
    /**
     * Timeouts are in milliseconds and applied to each new connection; zero means wait without
     * limit.
     */
    private int connectTimeout = 8000;
    private int readTimeout = 8000;

    public BaseHttpClient(String url) {
        this.url = url;
        this.headers = new HashMap<>();
    }

    /**
     * Applied to every request; addHeader with an existing name replaces the earlier value.
     */
    private HttpURLConnection applyHeaders(HttpURLConnection conn) {
        for (Map.Entry<String, String> entry : this.headers.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }

        return conn;
    }

    /**
     * A null map gives an empty body. Example: {a=1, b=x y} becomes "a=1&b=x+y", in map iteration
     * order. A null key or value makes URLEncoder.encode throw.
     */
    private byte[] encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null) {
            return new byte[0];
        } else {
            StringBuilder encodedParams = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                encodedParams.append("=");
                encodedParams.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                encodedParams.append("&");
            }
            String tmpParams;
            // The check avoids substring(0, -1) when the map is empty; otherwise it drops the
            // trailing '&'.
            if (encodedParams.length() > 0) {
                tmpParams = encodedParams.substring(0, encodedParams.length() - 1);
            } else {
                tmpParams = encodedParams.toString();
            }
            return tmpParams.getBytes("utf-8");
        }
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Perform HTTP GET request.
     *
     * @param responseHandler HttpResponseHandler object.
     */
    public void get(HttpResponseHandler responseHandler) {
        request(HttpMethod.GET, null, responseHandler, async);
    }

    /**
     * Perform HTTP POST request.
     *
     * @param params          request data.
     * @param responseHandler HttpResponseHandler object.
     */
    public void post(Map<String, String> params, HttpResponseHandler responseHandler) {
        request(HttpMethod.POST, params, responseHandler, async);
    }

    /**
     * @param method          HTTP method (HttpMethod.GET or HttpMethod.POST)
     * @param params          request body data, sent form-encoded for POST.
     * @param responseHandler a fully-built HttpResponseHandler which will handler the HTTP response.
     */
    public void request(HttpMethod method, Map<String, String> params, HttpResponseHandler responseHandler, boolean async) {
        HttpURLConnection conn = null;
        try {
            // The URL is rebuilt per request, so a malformed url throws MalformedURLException, an
            // IOException, and reaches onFailure.
            requestUrl = new URL(this.url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setConnectTimeout(this.connectTimeout);
            conn.setReadTimeout(readTimeout);

            // Apply the custom request headers
            this.applyHeaders(conn);

            if (method == HttpMethod.GET) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] encodedParams = this.encodeParams(params);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length is the byte count of the UTF-8 body, not its character count.
                conn.setRequestProperty("Content-Length", Integer.toString(encodedParams.length));
                OutputStream os = conn.getOutputStream();
                os.write(encodedParams);
                os.flush();
                os.close();
            }

            // The response is read on this thread; in async mode only the callbacks move to the
            // main thread.
            responseHandler.handleResponse(conn, async);
        } catch (final IOException err) {
            // IOException：访问URL时，服务器不可用，或者不正确的返回
            // handleResponse did not run, so onFinish follows the failure here.
            if (!async) {
                responseHandler.onFailure(err.toString());
                responseHandler.onFinish();
            } else {
                // IOException：访问URL时，服务器不可用，或者不正确的返回
                responseHandler.handler.sendMessage(Message.obtain(responseHandler.handler, responseHandler.handler.ON_FAIL, err.toString()));
                responseHandler.handler.sendMessage(Message.obtain(responseHandler.handler, responseHandler.handler.ON_COMPLETED));
            }
        } finally {
            // conn stays null if URL creation or openConnection failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Remove a header from the current list (if it has been set)
     *
     * @param header key of header to remove (case-sensitive)
     */
    public void removeHeader(String header) {
        this.headers.remove(header);
    }

    /**
     * Add a header to the request.
     *
     * @param header HTTP header name
     * @param value  HTTP header value
     */
    public void addHeader(String header, String value) {
        this.headers.put(header, value);
    }
}
