/*
 * Username and password login dialog. The enter button sends the trimmed username and an MD5 of
 * the trimmed password through AccountRequests.normalLogin; on success the dialog closes and
 * reports the username, user id and token taken from session. The register and phone links close
 * this dialog and open the other dialog with the same activity and callback.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.weldeno.api.LoginCallBack;
import com.weldeno.net.Callback;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.utils.EncryptUtil;

/**
 * 账号密码登录框
 */
public class AccountLoginDialog extends BaseLoginDialog implements View.OnClickListener {
    private EditText userEdit;
    private EditText pwdEdit;
    private View enterButton;
    private View registerLink;
    private View phoneLink;

    public AccountLoginDialog(Activity activity, LoginCallBack loginCallBack) {
        super(activity, loginCallBack, LoginType.ACCOUNT);
    }

    @Override
    protected String getLayoutName() {
        return "ch_dialog_login_normal";
    }

    @Override
    protected void initView() {
        userEdit = (EditText) findView("ch_dialog_login_edit_user");
        pwdEdit = (EditText) findView("ch_dialog_login_edit_pwd");
        enterButton = findView("ch_dialog_login_entergame");
        registerLink = findView("ch_dialog_login_reg");
        phoneLink = findView("ch_dialog_login_phone");
        enterButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        phoneLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == enterButton) {
            login();
        } else if (v == registerLink) {
            close();
            RegisterDialog dialog = new RegisterDialog(activity, loginCallBack);
            dialog.setFlags((short) 1);
            dialog.show();
        } else if (v == phoneLink) {
            close();
            LoginDialogFactory.createPhoneLoginDialog(activity, loginCallBack).show();
        }
    }

    private void login() {
        String username = userEdit.getText().toString().trim();
        String password = pwdEdit.getText().toString().trim();
        // The password is hashed with EncryptUtil.md5 before it leaves the dialog; this method
        // does no emptiness check of its own.
        AccountRequests.normalLogin(username, EncryptUtil.md5(password), new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // onSuccess ignores data and reads the username, user id and token from session
                // instead.
                close();
                onLoginSuccess(session.getUsername(), session.getUserId(), session.getToken());
            }

            @Override
            public void onFailure(int code, String msg) {
                // close is not called on failure, so the dialog stays open; the message is shown
                // as a toast and also passed to onLoginFailed.
                ToastHelper.show(activity, msg);
                onLoginFailed(msg);
            }
        });
    }
}
