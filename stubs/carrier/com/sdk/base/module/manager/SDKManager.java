// Stand-in for the carrier's SDK (CUCC one-key login), written from its callers in this project.
package com.sdk.base.module.manager;

import android.content.Context;

/**
 * Keeps what init was given; UiOauthManager reads it.
 */
public class SDKManager {
    private static Context context;
    private static String appKey;
    private static String appId;

    /**
     * Accepted and not used.
     */
    public static void setDebug(boolean debug) {
    }

    public static void init(Context context, String appKey, String appId) {
        SDKManager.context = context;
        SDKManager.appKey = appKey;
        SDKManager.appId = appId;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppId() {
        return appId;
    }
}
