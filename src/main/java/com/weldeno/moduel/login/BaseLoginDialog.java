/*
 * Shared base for the login dialogs. A subclass supplies a layout name and binds its views in
 * initView. This class builds the Dialog lazily on the first show, looks views up by resource
 * name, and forwards login results to the LoginCallBack. show must run before findView, because
 * contentDialog stays null until then. initView runs only once, after that first show, so
 * listeners attach to views that already exist.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.chuanglan.shanyan_sdk.utils.MResource;
import com.weldeno.api.LoginCallBack;
import com.weldeno.data.UserSession;

/**
 * 登录类对话框的基类
 */
public abstract class BaseLoginDialog {
    protected Activity activity;
    protected LoginCallBack loginCallBack;
    protected UserSession session;
    // 第一次 show() 时创建
    protected Dialog contentDialog;
    // 来源标记：1 来自账号登录框，4 来自手机登录框
    protected short flags;

    public BaseLoginDialog(Activity activity, LoginCallBack loginCallBack, LoginType loginType) {
        this.activity = activity;
        this.loginCallBack = loginCallBack;
        session = UserSession.getInstance();
    }

    protected abstract String getLayoutName();

    protected abstract void initView();

    /**
     * Later calls show the same Dialog again. Views and listeners bound in initView therefore stay
     * in place across close and show.
     */
    public void show() {
        if (contentDialog == null) {
            contentDialog = new Dialog(activity);
            contentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            contentDialog.setContentView(MResource.getIdByName(activity, "layout", getLayoutName()));
            contentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentDialog.show();
            initView();
        } else {
            contentDialog.show();
        }
    }

    public boolean isShowing() {
        return contentDialog != null && contentDialog.isShowing();
    }

    public void close() {
        if (contentDialog != null) {
            contentDialog.dismiss();
        }
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public void clearFlag(short flag) {
        flags = (short) (flags & ~flag);
    }

    /**
     * If show has never run, contentDialog is still null here and this throws
     * NullPointerException.
     */
    public View findView(String idName) {
        return contentDialog.findViewById(MResource.getIdByName(activity, "id", idName));
    }

    protected void onLoginSuccess(String username, String userId, String token) {
        loginCallBack.success(username, userId, token);
    }

    protected void onLoginFailed(String msg) {
        loginCallBack.failed(msg);
    }
}
