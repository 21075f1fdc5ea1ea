// Stand-in for the carrier's SDK (CUCC one-key login), written from its callers in this project.
package com.sdk.mobile.handler;

/**
 * Handle on the authorisation page. The stand-in shows no page, so both calls do nothing.
 */
public class UiOauthHandler {
    public UiOauthHandler() {
    }

    public void disMiss() {
    }

    public void finish() {
    }
}
