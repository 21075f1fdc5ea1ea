// Stand-in for the carrier's SDK (CMCC one-key login), written from its callers in this project.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject jsonObject);
}
