/*
 * Names the two request methods, GET and POST.
 */
package com.chuanglan.shanyan_sdk.http;

public enum HttpMethod {
    GET, POST
}
