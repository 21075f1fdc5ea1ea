/*
 * Lets a user replace their password in two steps. First a prompt dialog offers the choice, and on
 * acceptance a form dialog reads two password fields, checks them, and sends the new password and
 * the account to the server. showResetDialog is the entry point, and initViews wires the form's
 * single button to submit. A loading indicator covers the request until either callback branch
 * hides it.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.weldeno.base.BaseDialog;
import com.weldeno.net.Callback;
import com.weldeno.moduel.user.UserRequests;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.TipDialog;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.utils.CommonUtil;

/**
 * Description : 重置密码对话框
 */
public class ResetPwdDialog extends BaseDialog {

	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
    /**
     * Account whose password is changed. It is fixed at construction and sent with every submit.
     */
    private String account;

    public ResetPwdDialog(Activity activity, String account) {
        super(activity);
        this.account = account;
    }

    @Override
    public void initViews() {
		newPwdEdit = (EditText)findView("ch_register_alert_edit1");
		confirmPwdEdit = (EditText)findView("ch_register_alert_edit2");
		setButtonText("确认");
        setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

	/**
	 * Checks run in order and stop at the first failure with a toast: an empty new password, then
	 * an empty confirmation, then a mismatch. Both values are trimmed first, so "abc " and "abc"
	 * count as equal.
	 */
	final void submit() {
		String newPwd = newPwdEdit.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			ToastHelper.show(activity, "请输入密码");
			return;
		}
		String confirmPwd = confirmPwdEdit.getText().toString().trim();
		if (TextUtils.isEmpty(confirmPwd)) {
			ToastHelper.show(activity, "请确认密码");
			return;
		}
		if (!newPwd.equals(confirmPwd)) {
			ToastHelper.show(activity, "请输入相同密码");
			return;
		}
		CommonUtil.hideSoftInput(activity.getApplicationContext(), confirmPwdEdit);
		// Both callback branches below hide this indicator, so it stays up only while the request
		// is pending.
		LoadingDialog.showLoading(activity);
		UserRequests.modifyPassword(newPwd, account, new Callback<String>() {
			@Override
			public void onSuccess(String data) {
				LoadingDialog.hideLoading();
				ToastHelper.show(activity, "修改成功");
				// Only success closes the form. On failure it stays open and shows the server
				// message, so the user can try again.
				dismiss();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				LoadingDialog.hideLoading();
				ToastHelper.show(activity, msg);
			}
		});
	}

    @Override
    public String getLayoutName() {
        return "ch_layout_register_alert";
    }

    /**
     * 显示重置密码对话框
     */
    public static void showResetDialog(final Activity activity, final String account) {
        // Only the right button gets a listener here. It closes this prompt before opening the
        // form, so the two dialogs are never shown together.
        final TipDialog dialog = new TipDialog(activity);
        dialog.show();
        dialog.setMessage("为防止您忘记默认密码, 您可以重新设置一次新密码");
        dialog.setLeftButtonText("我已记住");
        dialog.setRightButtonText("重置密码");
        dialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new ResetPwdDialog(activity, account).show();
            }
        });
    }
}
