/*
 * Drives the account login dialog from LoginDialogFactory inside a Robolectric activity, finding
 * its views by resource name through findView. One test logs in against the TestEnv server, first
 * with a wrong password and then the right one, checking the callback text, the toast, the session
 * and whether the dialog stays open. The other checks that the phone link closes this dialog and
 * opens the SMS login dialog.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.utils.MResource;
import com.weldeno.data.UserSession;
import com.weldeno.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginDialogTest {

    @Test
    public void logsInWithTheRegisteredPassword() {
        TestEnv.server();
        // The first initSession resets the session before registering. The second clears whatever
        // session registering left behind, so the login below starts logged out.
        TestEnv.initSession();
        TestEnv.register("loginuser1", "secret12");
        TestEnv.initSession();
        TestEnv.Recorder callBack = new TestEnv.Recorder();
        List<String> results = callBack.results;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseLoginDialog dialog = LoginDialogFactory.createLoginDialog(activity, callBack);
        dialog.show();
        ((TextView) dialog.findView("ch_dialog_login_edit_user")).setText("loginuser1");
        ((TextView) dialog.findView("ch_dialog_login_edit_pwd")).setText("secret13");
        // The login request completes asynchronously, so the result is awaited rather than read
        // right after the click.
        dialog.findView("ch_dialog_login_entergame").performClick();
        TestEnv.await(() -> !results.isEmpty());
        assertEquals("failed 账号或密码错误", results.get(0));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login leaves the dialog open for another try.
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findView("ch_dialog_login_edit_pwd")).setText("secret12");
        dialog.findView("ch_dialog_login_entergame").performClick();
        TestEnv.await(() -> results.size() == 2);
        UserSession session = UserSession.getInstance();
        assertEquals("ok loginuser1 " + session.getUserId() + " " + session.getToken(), results.get(1));
        assertTrue(session.getToken() != null && session.getUserId() != null);
        // Success closes the dialog; the callback text carries the username, user id and token, in
        // that order.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void phoneLinkOpensThePhoneDialog() {
        TestEnv.initSession();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseLoginDialog dialog = LoginDialogFactory.createLoginDialog(activity, new TestEnv.Recorder());
        dialog.show();
        dialog.findView("ch_dialog_login_phone").performClick();
        // The account dialog has closed, and the latest dialog is the phone one, identified by its
        // button's text.
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("短信一键登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(
                MResource.getIdByName(activity, "id", "ch_sms_login_btn"))).getText().toString());
    }
}
