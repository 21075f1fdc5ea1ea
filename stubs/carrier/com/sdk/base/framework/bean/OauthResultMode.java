// Stand-in for the carrier's SDK (CUCC one-key login), written from its callers in this project.
package com.sdk.base.framework.bean;

/**
 * A result code (0 is success) and its object: the token, or a failure message.
 */
public class OauthResultMode {
    private final int code;
    private final Object object;

    public OauthResultMode(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        return "OauthResultMode{code=" + code + ", object=" + object + "}";
    }
}
