// Stand-in for the carrier's SDK (CUCC one-key login), written from its callers in this project.
package com.sdk.base.api;

import android.view.View;

import com.sdk.mobile.handler.UiOauthHandler;

public interface OnCustomViewListener {
    void onClick(View view, UiOauthHandler handler);
}
