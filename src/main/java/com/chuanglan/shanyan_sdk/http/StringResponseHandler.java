/*
 * Turns the response body into text with the chosen charset, which is utf-8 by default, and passes
 * it to onSuccessText.
 */
package com.chuanglan.shanyan_sdk.http;

import java.io.UnsupportedEncodingException;

/**
 * Response handler that decodes the response body into a string with the given charset.
 */
public abstract class StringResponseHandler extends HttpResponseHandler {

    private String charset = null;

    public StringResponseHandler() {
        this("utf-8");
    }

    public StringResponseHandler(String charset) {
        this.charset = charset;
    }

    @Override
    public void onSuccess(byte[] response) {
        try {
            // If the charset name is not supported, onFailure runs instead of onSuccessText.
            String text = new String(response, charset);
            onSuccessText(text);
        } catch (UnsupportedEncodingException err) {
            onFailure(err.toString());
        }
    }

    public abstract void onSuccessText(String response);
}
