/*
 * Builds the login dialogs. createLoginDialog only delegates to the account dialog, so changing
 * the default dialog for all callers needs an edit there alone.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.api.LoginCallBack;

/**
 * 创建登录框
 */
public class LoginDialogFactory {

    /**
     * 默认登录框：账号登录
     */
    public static BaseLoginDialog createLoginDialog(Activity activity, LoginCallBack loginCallBack) {
        return createAccountLoginDialog(activity, loginCallBack);
    }

    public static BaseLoginDialog createAccountLoginDialog(Activity activity, LoginCallBack loginCallBack) {
        return new AccountLoginDialog(activity, loginCallBack);
    }

    public static BaseLoginDialog createPhoneLoginDialog(Activity activity, LoginCallBack loginCallBack) {
        return new PhoneLoginDialog(activity, loginCallBack);
    }
}
