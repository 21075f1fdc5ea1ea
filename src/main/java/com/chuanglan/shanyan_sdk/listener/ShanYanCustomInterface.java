/*
 * ShanYanOneKeyActivity calls onClick with itself as the context when the tagged view is tapped.
 */
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;

/**
 * Click callback for a view registered by tag with ShanYanRegistListener.
 */
public interface ShanYanCustomInterface {
    void onClick(Context context);
}
