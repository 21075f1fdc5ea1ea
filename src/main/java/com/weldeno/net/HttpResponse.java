/*
 * Parsed envelope. HttpClient sets code -1 for failures, and only 200 counts as success.
 */
package com.weldeno.net;

/**
 * 通行证服务器的应答：{"code":..,"msg":..,"data":{..}}
 */
public class HttpResponse {
    public int code;
    public String msg;
    public Object data;

    public boolean isSuccess() {
        return code == 200;
    }
}
