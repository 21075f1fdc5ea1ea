// Stand-in for the carrier's SDK (CMCC one-key login), written from its callers in this project.
package com.cmic.sso.sdk.utils.rglistener;

import java.util.HashMap;

/**
 * Custom view callbacks by tag. The stand-in shows no page, so nothing calls them.
 */
public class RegistListener {
    private static final RegistListener INSTANCE = new RegistListener();
    private final HashMap<String, CustomInterface> customInterfaces = new HashMap<String, CustomInterface>();

    private RegistListener() {
    }

    public static RegistListener getInstance() {
        return INSTANCE;
    }

    public void add(String tag, CustomInterface customInterface) {
        customInterfaces.put(tag, customInterface);
    }
}
