package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.weldeno.api.LoginCallBack;
import com.weldeno.data.UserSession;
import com.weldeno.net.Callback;
import com.weldeno.testing.TestEnv;
import com.weldeno.utils.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginDialogTest {

    /** Registers the user at the stand-in through AccountRequests (the session then holds him). */
    static void registerAtStandIn(String name, String pwd) {
        List<String> done = new ArrayList<>();
        AccountRequests.normalRegister(name, EncryptUtil.md5(pwd), new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                done.add("ok");
            }

            @Override
            public void onFailure(int code, String msg) {
                done.add(msg);
            }
        });
        TestEnv.await(() -> !done.isEmpty());
        assertEquals("ok", done.get(0));
    }

    @Test
    public void logsInWithTheRegisteredPassword() {
        TestEnv.server();
        TestEnv.initSession();
        registerAtStandIn("loginuser1", "secret12");
        TestEnv.initSession();
        List<String> results = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseLoginDialog dialog = LoginDialogFactory.createLoginDialog(activity, new LoginCallBack() {
            @Override
            public void success(String username, String userId, String token) {
                results.add("ok " + username + " " + userId + " " + token);
            }

            @Override
            public void failed(String msg) {
                results.add("failed " + msg);
            }
        });
        dialog.show();
        ((TextView) dialog.findView("ch_dialog_login_edit_user")).setText("loginuser1");
        ((TextView) dialog.findView("ch_dialog_login_edit_pwd")).setText("secret13");
        dialog.findView("ch_dialog_login_entergame").performClick();
        TestEnv.await(() -> !results.isEmpty());
        assertEquals("failed 账号或密码错误", results.get(0));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findView("ch_dialog_login_edit_pwd")).setText("secret12");
        dialog.findView("ch_dialog_login_entergame").performClick();
        TestEnv.await(() -> results.size() == 2);
        UserSession session = UserSession.getInstance();
        assertEquals("ok loginuser1 " + session.getUserId() + " " + session.getToken(), results.get(1));
        assertTrue(session.getToken() != null && session.getUserId() != null);
        assertFalse(dialog.isShowing());
    }
}
