/*
 * Shows an account and password in a dialog, and its button saves an image of the dialog's own
 * window so the user keeps a copy of those credentials. The capture runs on a background thread
 * while a loading indicator is shown. showResult then moves back to the UI thread to hide the
 * indicator and close the dialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.utils.ScreenshotUtil;

/**
 * Description : 保存截图对话框
 */
public class SaveScreenshotDialog extends BaseDialog {

    private String pwdText;
    String accountText;
    private TextView messageView;

    public SaveScreenshotDialog(Activity activity, String account, String pwd) {
        super(activity);
        accountText = account;
        pwdText = pwd;
    }

    /**
     * messageView is only assigned in initViews, so this must not be called before the dialog's
     * views are built.
     */
    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    @Override
    public void initViews() {
        ((TextView)findView("ch_dialog_save_edit_account")).setText(accountText);
        ((TextView)findView("ch_dialog_save_edit_pwd")).setText(pwdText);
        messageView = (TextView)findView("ch_dialog_save_pwd_tv_msg");
        setButtonText("保存截图");
        setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScreenshot();
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "ch_dialog_save_pwd";
    }

    /**
     * 保存截图
     */
    final void saveScreenshot() {
        LoadingDialog.showLoading(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    // The decor view is the root of the dialog's window, so the saved image is
                    // whatever the dialog currently shows, including both credential fields.
                    String result = ScreenshotUtil.save(activity.getApplicationContext(), getWindow().getDecorView(), accountText);
                    showResult(result);
                }
            }
        }).start();
    }

    /**
     * A non-empty result counts as success and adds a toast. A null or empty result just closes
     * the dialog with no message.
     */
    final void showResult(final String msg) {
        // This is called from the worker thread, so all UI work is posted to the activity's main
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.hideLoading();
                if (!TextUtils.isEmpty(msg)) {
                    ToastHelper.show(activity, "截图已保存到您的手机相册中");
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
    }
}
