/*
 * Keeps one registry per process that maps tags to custom view callbacks. The holder class creates
 * the instance the first time getInstance is called.
 */
package com.chuanglan.shanyan_sdk.listener;

import java.util.HashMap;

/**
 * 单例类，用于注册自定义控件
 */
public class ShanYanRegistListener {
    HashMap<String, ShanYanCustomInterface> customInterfaces = new HashMap<>();
    HashMap<String, ShanYanCustomInterface> secondaryInterfaces = new HashMap<>();

    public void init() {

    }

    private ShanYanRegistListener() {
    }

    public static ShanYanRegistListener getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Adding a tag that already exists replaces the earlier callback.
     */
    public void add(String tag, ShanYanCustomInterface customInterface) {
        customInterfaces.put(tag, customInterface);
    }

    /**
     * Returns the live map, so changes made by callers change the registry itself.
     */
    public HashMap<String, ShanYanCustomInterface> get() {
        return customInterfaces;
    }

    public static class InstanceHolder {
        public static final ShanYanRegistListener INSTANCE = new ShanYanRegistListener();
    }
}
