/*
 * Turns a successful login or registration reply, delivered as a string map, into saved state. It
 * updates the locally stored Account for the username through AccountStore according to loginType,
 * fills UserSession with the returned token, ids and profile fields, sets the float window option,
 * and only then reports to the caller. A reply missing the username, user id or token is turned
 * into a failure, so each reply ends in exactly one of the caller's onSuccess or onFailure.
 */
package com.weldeno.moduel.login;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.data.AccountStore;
import com.weldeno.data.UserSession;
import com.weldeno.moduel.floatview.FloatWindowConfig;
import com.weldeno.net.Callback;
import com.weldeno.utils.LogUtil;

import java.util.Map;

/**
 * 登录结果处理
 */
class LoginResultCallback implements Callback<Map<String, String>> {
    // 登录类型（自动登录0 账号登录/注册1 手机验证码登录2 第三方登录/一键注册3）
    private int loginType;
    // 账号或者手机号
    private String username;
    // 密码
    private String password;
    /**
     * Caller's callback; it may be null, and every use checks for that.
     */
    private Callback<String> callback;

    /**
     * password is the MD5 value passed by the type 1 requests and null otherwise; type 3 requests
     * pass a null username.
     */
    public LoginResultCallback(int loginType, String username, String password, Callback<String> callback) {
        this.loginType = loginType;
        this.username = username;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Map<String, String> result) {
        if (result != null) {
            String userId = result.get("userid");
            //session验证信息
            String token = result.get("token");
            String autoToken = result.get("auto_token");
            //手机绑定  0没 1有
            String isBindMobile = result.get("is_bind_mobile");
            //昵称
            String nickname = result.get("nickname");
            String userFlag = result.get("user_flag");
            // 头像
            String accountFace = result.get("accountface");
            //防沉迷
            String authIdentity = result.get("auth_identity");
            String identityType = result.get("identity_type");

            String floatWin = result.get("float_win");

            String truePasswd = result.get("true_passwd");

            // For type 3 the username given at construction is null, so it is taken from the
            // reply; without this the check below could never pass.
            if(loginType == 3){
                username = result.get("username");
            }
            // username, userId and token must all be non-empty; if any is missing, nothing is
            // saved and the generic failure below runs.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userId)
                    && !TextUtils.isEmpty(token)) {
                Context context = UserSession.getInstance().getContext();
                // An existing stored account under this name means update; none means add.
                Account account = AccountStore.find(context, username);

                // Type 1 with an empty password matches none of the branches, so no account is
                // saved but the session is still filled below.
                if (loginType == 1 && !TextUtils.isEmpty(password)) {
                    // 不论是手机还是普通账号，直接保存
                    if (account == null) {
                        account = new Account();
                        account.username = username;
                        account.password = password;

                        account.autoToken = autoToken;
                        AccountStore.add(context, account);
                    } else {
                        account.password = password;
                        account.autoToken = autoToken;
                        AccountStore.update(context, account);
                    }
                } else if (loginType == 0) {
                    // 自动登录
                    if(account!=null) {
                        account.autoToken = autoToken;
                        AccountStore.update(context, account);
                    }
                } else if (loginType == 2) {
                    // 手机注册登录，返回的密码
                    String passwd = result.get("passwd");
                    // 保存用户账号信息
                    if (account == null) {
                        account = new Account();
                        account.username = username;
                        account.password = passwd;

                        account.autoToken = autoToken;
                        AccountStore.add(context, account);
                    } else {
                        // The returned passwd replaces any stored password for this phone number.
                        account.password = passwd;
                        account.autoToken = autoToken;
                        AccountStore.update(context, account);
                    }
                } else if (loginType == 3) {
                    // 第三方登录，返回密码
                    password = result.get("passwd");

                    if (account == null) {
                        account = new Account();
                        account.username = username;
                        account.password = password;
                        account.autoToken = autoToken;
                        AccountStore.add(context, account);
                    } else {
                        // For an existing account only the auto token changes; the stored password
                        // is kept.
                        account.autoToken = autoToken;
                        AccountStore.update(context, account);
                    }
                }

                // 保存登录的相关信息
                UserSession session = UserSession.getInstance();
                // 登录成功，保存登录的时间
                session.setLoginTime(System.currentTimeMillis());
                // Every session field is overwritten, including with null when the reply lacks a
                // field.
                session.setToken(token);
                session.setUsername(username);
                session.setUserId(userId);
                session.setBindMobile(isBindMobile);
                session.setNickname(nickname);
                session.setUserFlag(userFlag);
                session.setAccountFace(accountFace);
                session.setAuthIdentity(authIdentity);
                session.setIdentityType(identityType);
                FloatWindowConfig.setFloatWin(floatWin);

                // The caller runs only after the session and float window settings are in place,
                // so it can read UserSession directly, as OneKeyLoginHelper and RegisterDialog do.
                if (this.callback != null) {
                    // Passes the reply's true_passwd value, which may be null; the callers shown
                    // ignore the argument.
                    this.callback.onSuccess(truePasswd);
                }
                return;
            }
        }
        // Reached for a null map or a missing required field, always with code 0.
        onFailure(0, "未知错误,接收参数失败(120)");
    }

    @Override
    public void onFailure(int code, String msg) {
        // Failures, including those from the server, are logged under the AccountRequests tag
        // before being passed on.
        LogUtil.logError(AccountRequests.TAG, "failed:" + msg);
        if (this.callback != null) {
            this.callback.onFailure(code, msg);
        }
    }
}
