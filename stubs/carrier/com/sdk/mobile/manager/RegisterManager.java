// Stand-in for the carrier's SDK (CUCC one-key login), written from its callers in this project.
package com.sdk.mobile.manager;

import com.sdk.base.api.OnCustomViewListener;

import java.util.HashMap;

/**
 * Custom view listeners by view id name. The stand-in shows no page, so nothing calls them.
 */
public class RegisterManager {
    private static final RegisterManager INSTANCE = new RegisterManager();
    private final HashMap<String, OnCustomViewListener> listeners = new HashMap<String, OnCustomViewListener>();

    private RegisterManager() {
    }

    public static RegisterManager getInstance() {
        return INSTANCE;
    }

    public void setCustomViewListener(String viewName, OnCustomViewListener listener) {
        listeners.put(viewName, listener);
    }
}
