/*
 * Checks MResource's lookups against the app's generated R class. Known layout, id and styleable
 * names return the R value, unknown names or types return 0, and an unknown styleable array
 * returns null.
 */
package com.chuanglan.shanyan_sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tencent.tmgp.zmzg.caohua.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MResourceTest {
    @Test
    public void findsIdsInTheAppsRAndZeroOrNullForUnknownNames() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.layout.sysdk_activity_onekey_login,
                MResource.getIdByName(context, "layout", "sysdk_activity_onekey_login"));
        assertEquals(R.id.bt_one_key_login, MResource.getIdByName(context, "id", "bt_one_key_login"));
        assertEquals(0, MResource.getIdByName(context, "id", "no_such_view"));
        // An unknown resource type also gives 0 instead of throwing, even though the name exists
        // as an id.
        assertEquals(0, MResource.getIdByName(context, "no_such_type", "bt_one_key_login"));
        assertEquals(R.styleable.NiceImageView_border_color,
                MResource.getStyleableFieldId(context, "NiceImageView", "border_color"));
        assertEquals(0, MResource.getStyleableFieldId(context, "NiceImageView", "no_such_attr"));
        // The arrays are compared element by element, so the contents must match
        // R.styleable.customLoader.
        assertArrayEquals(R.styleable.customLoader, MResource.getStyleableIntArray(context, "customLoader"));
        assertNull(MResource.getStyleableIntArray(context, "no_such_styleable"));
    }
}
