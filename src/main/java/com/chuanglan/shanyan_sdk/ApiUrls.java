/*
 * Builds the config server endpoints by appending fixed paths to a base read from a system
 * property, so an overriding base must end with a slash.
 */
package com.chuanglan.shanyan_sdk;

/**
 * Config server addresses. The base comes from the system property "shanyan.api.base", read once
 * when this class loads.
 */
public class ApiUrls {
    private static final String BASE = System.getProperty("shanyan.api.base", "https://onekey.api.example/");

    public static final String ACCOUNT_INIT_URL = BASE + "accountInit";
    public static final String ERROR_REPORT_URL = BASE + "errorReport";
}
