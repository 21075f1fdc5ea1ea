/*
 * Checks READ_PHONE_STATE. If the permission is granted, callback runs at once. Otherwise a
 * TipDialog explains why the permission is needed and offers to request it. callback runs when
 * that dialog is dismissed, whichever button the user pressed.
 */
package com.weldeno.moduel.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import com.weldeno.ui.widget.TipDialog;

/**
 * 权限说明：先解释，再申请
 */
public class MsgPermissionDialogFragment {

    /**
     * 已授权则立即执行 callback；否则先说明并申请，提示框关闭后执行 callback
     *
     * @param type 2：读取手机状态（一键登录需要），目前唯一使用的类型
     */
    public static void checkPermission(final Activity activity, final Runnable callback, int type) {
        final String permission = Manifest.permission.READ_PHONE_STATE;
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.run();
            return;
        }
        final TipDialog dialog = new TipDialog(activity);
        // The dismiss listener is the single path to callback on the not-granted branch. The
        // decline button, the grant button and a back press all dismiss the dialog, so each ends
        // here. callback does not wait for the permission result, because dismiss follows
        // requestPermissions immediately.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                callback.run();
            }
        });
        dialog.show();
        dialog.setMessage("下次可使用本机号码一键登录，需要读取手机状态的权限");
        dialog.setLeftButtonText("暂不");
        dialog.setRightButtonText("去授权");
        dialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type is passed as the request code, so the Activity's onRequestPermissionsResult
                // receives 2 for this request.
                activity.requestPermissions(new String[]{permission}, type);
                dialog.dismiss();
            }
        });
    }
}
