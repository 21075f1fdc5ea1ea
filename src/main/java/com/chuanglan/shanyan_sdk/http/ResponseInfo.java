/*
 * Immutable holder for a response's content type and length, both fixed in the constructor.
 */
package com.chuanglan.shanyan_sdk.http;

/**
 * Response headers passed to HttpResponseHandler.onHeaders.
 */
public class ResponseInfo {
    public final String contentType;
    /**
     * -1 when the server sent no length.
     */
    public final int length;

    public ResponseInfo(String contentType, int length) {
        this.contentType = contentType;
        this.length = length;
    }
}
