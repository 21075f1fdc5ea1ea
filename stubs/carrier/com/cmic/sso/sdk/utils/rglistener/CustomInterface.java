// Stand-in for the carrier's SDK (CMCC one-key login), written from its callers in this project.
package com.cmic.sso.sdk.utils.rglistener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
