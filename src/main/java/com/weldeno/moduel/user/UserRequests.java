/*
 * Changes a password. The new password is hashed with MD5 and sent with the account to
 * user/modifyPwd. On success, the saved copy of a matching stored account is rewritten, so later
 * logins that read from AccountStore use the new hash.
 */
package com.weldeno.moduel.user;

import android.content.Context;

import com.weldeno.data.AccountStore;
import com.weldeno.data.UserSession;
import com.weldeno.moduel.login.Account;
import com.weldeno.net.Callback;
import com.weldeno.net.HttpClient;
import com.weldeno.net.HttpRequest;
import com.weldeno.utils.EncryptUtil;

import java.util.Map;

/**
 * 用户相关请求
 */
public class UserRequests {

    /**
     * 修改密码；成功后本地保存的账号密码随之更新
     *
     * @param newPwd  新密码（明文）
     * @param account 账号
     */
    public static void modifyPassword(String newPwd, final String account, final Callback<String> callback) {
        // Only the hex MD5 digest leaves this method. The request and local storage therefore hold
        // the same value.
        final String md5Pwd = EncryptUtil.md5(newPwd);
        HttpRequest request = new HttpRequest();
        request.setPath("user/modifyPwd");
        request.addCommonParams();
        request.addGameParams();
        request.addUserParams();
        request.put("un", account);
        request.put("npw", md5Pwd);
        HttpClient.enqueue(request, new Callback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                Context context = UserSession.getInstance().getContext();
                Account saved = AccountStore.find(context, account);
                // An account with no local copy is skipped. The caller still gets success, with an
                // empty string.
                if (saved != null) {
                    saved.password = md5Pwd;
                    AccountStore.update(context, saved);
                }
                callback.onSuccess("");
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }
}
