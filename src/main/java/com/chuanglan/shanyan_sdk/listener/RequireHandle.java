/*
 * Holds one listener in a static field that every constructor call overwrites, so creating a
 * RequireHandle is how a caller registers for the next login result.
 */
package com.chuanglan.shanyan_sdk.listener;

/**
 * Keeps the newest listener, so the CTCC login page can hand it the login result.
 */
public class RequireHandle {
    private static OnRequireRefreshListener listener;

    public RequireHandle(OnRequireRefreshListener listener) {
        RequireHandle.listener = listener;
    }

    /**
     * The listener of the last RequireHandle created, or null before the first.
     */
    public static OnRequireRefreshListener getListener() {
        return listener;
    }
}
