// Stand-in for the carrier's SDK (CUCC one-key login), written from its callers in this project.
package com.sdk.mobile.manager;

/**
 * Settings of the authorisation page. The stand-in shows no page, so they are not kept.
 */
public class UiConfig {
    public UiConfig(String loadingText, int a, int b, boolean c) {
    }
}
