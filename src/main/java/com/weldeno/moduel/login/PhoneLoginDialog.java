/*
 * SMS login dialog. The send button shows the shared loading box, drops earlier SMS receivers, and
 * starts an SmsCodeSender. Its status strings become toasts, and its login result reaches the
 * game's callback. The register link swaps this dialog for a RegisterDialog marked with flag 4.
 * Both views are bound in initView, which BaseLoginDialog calls after the first show.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.weldeno.api.LoginCallBack;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.ToastHelper;

/**
 * 手机短信登录框：发一条短信注册并登录
 */
public class PhoneLoginDialog extends BaseLoginDialog implements View.OnClickListener {
    private View smsButton;
    private View registerLink;

    public PhoneLoginDialog(Activity activity, LoginCallBack loginCallBack) {
        super(activity, loginCallBack, LoginType.PHONE);
    }

    @Override
    protected String getLayoutName() {
        return "ch_dialog_sms_login";
    }

    @Override
    protected void initView() {
        smsButton = findView("ch_sms_login_btn");
        registerLink = findView("ch_dialog_login_reg");
        smsButton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Comparing by identity works because smsButton and registerLink are the exact views this
        // listener was attached to.
        if (v == smsButton) {
            LoadingDialog.showLoading(activity);
            // 上一次的短信广播接收器先解注册；登录成功先关闭登录框再通知游戏
            SmsCodeSender.unregisterReceivers(activity);
            new SmsCodeSender(activity, new SmsStatusListener() {
                @Override
                public void onStatusChanged(String status) {
                    if (!TextUtils.isEmpty(status)) {
                        ToastHelper.show(activity, status);
                    }
                }
            }).sendCode(new LoginCallBack() {
                @Override
                public void success(String username, String userId, String token) {
                    close();
                    onLoginSuccess(username, userId, token);
                }

                @Override
                public void failed(String msg) {
                    // On failure the dialog is not closed, so the user can try again from it.
                    onLoginFailed(msg);
                }
            });
        } else if (v == registerLink) {
            close();
            // The register dialog receives the same loginCallBack, so a registration's result goes
            // straight to the game.
            RegisterDialog dialog = new RegisterDialog(activity, loginCallBack);
            dialog.setFlags((short) 4);
            dialog.show();
        }
    }
}
