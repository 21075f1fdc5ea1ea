// Stand-in for the carrier's SDK (CUCC one-key login), written from its callers in this project.
package com.sdk.base.api;

import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.mobile.handler.UiOauthHandler;

public interface OauthListener {
    void onFailed(OauthResultMode mode, UiOauthHandler handler);

    void onSuccess(OauthResultMode mode, UiOauthHandler handler);
}
