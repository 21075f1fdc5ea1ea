/*
 * Puts the app id, key, access code and phone number into extras under ShanYanOneKeyActivity's
 * keys and starts that page, which reads them back in onCreate.
 */
package com.chuanglan.shanyan_sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;

public class AbActivityUtils {
    /**
     * Starts the CTCC login page. A context that is not an Activity starts it in a new task.
     */
    public static void startShanYanOneKeyActivity(Context context, String appId, String appKey,
                                                  String accessCode, String phoneNumber) {
        Intent intent = new Intent(context, ShanYanOneKeyActivity.class);
        intent.putExtra(ShanYanOneKeyActivity.EXTRA_APP_ID, appId);
        intent.putExtra(ShanYanOneKeyActivity.EXTRA_APP_KEY, appKey);
        intent.putExtra(ShanYanOneKeyActivity.EXTRA_ACCESS_CODE, accessCode);
        intent.putExtra(ShanYanOneKeyActivity.EXTRA_PHONE_NUMBER, phoneNumber);
        // On Android, starting an activity from a non-Activity context such as the application
        // context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
