/*
 * Drives RegisterDialog in Robolectric against the StandInServer and checks what a registration
 * leaves behind: the server's stored MD5 password, the AccountStore entry, the UserSession fields
 * and the LoginCallBack result. Each test gets a fresh server and a logged-out session from setUp.
 * show() then opens the dialog and blocks until the user-name field is filled, either from the
 * saved fast account or by a fetch. register() ticks the agreement box before pressing enter,
 * because an unticked box stops the request. Results reach one shared Recorder, whose list the
 * tests poll with TestEnv.await because server answers come from other threads.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.utils.MResource;
import com.weldeno.data.AccountStore;
import com.weldeno.data.UserSession;
import com.weldeno.standin.StandInServer;
import com.weldeno.testing.TestEnv;
import com.weldeno.utils.EncryptUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterDialogTest {
    /**
     * One Recorder serves as the callback for every dialog in a test, and results aliases its list
     * so assertions can read it directly.
     */
    private final TestEnv.Recorder callBack = new TestEnv.Recorder();
    private final List<String> results = callBack.results;
    private StandInServer server;
    private Activity activity;
    private UserSession session;

    @Before
    public void setUp() {
        server = TestEnv.server();
        TestEnv.initSession();
        session = UserSession.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Shows the register dialog with that saved fast account (null: fetched) and waits for the fill. */
    private RegisterDialog show(String fastAccount) {
        // A null fast account leaves the dialog to fetch a name from the server. A non-null one is
        // what the user field shows, which takenNameFails uses to prefill an existing name.
        session.setFastAccount(fastAccount);
        RegisterDialog dialog = new RegisterDialog(activity, callBack);
        dialog.show();
        // Waits on the filled user field rather than a fixed delay, because a fetched name arrives
        // asynchronously; await's 10 s limit fails the test if the name never comes.
        TestEnv.await(() -> text(dialog, "ch_dialog_login_edit_user").length() > 0);
        return dialog;
    }

    private static String text(BaseLoginDialog dialog, String id) {
        return ((TextView) dialog.findView(id)).getText().toString();
    }

    private static void enter(BaseLoginDialog dialog, String id, String text) {
        ((TextView) dialog.findView(id)).setText(text);
    }

    /**
     * A plain Dialog has no findView, so the id is looked up by name through MResource against the
     * activity's resources.
     */
    private View view(Dialog dialog, String id) {
        return dialog.findViewById(MResource.getIdByName(activity, "id", id));
    }

    /** Ticks the agreement and presses enter. */
    private static void register(RegisterDialog dialog) {
        dialog.findView("ch_dialog_login_cbx").performClick();
        dialog.findView("ch_dialog_login_entergame").performClick();
    }

    @Test
    public void registerSavesAccountAndLogsIn() {
        RegisterDialog dialog = show(null);
        String name = text(dialog, "ch_dialog_login_edit_user");
        String pwd = text(dialog, "ch_dialog_login_edit_pwd");
        // The fetched name is already saved as the session's fast account before any registration
        // happens.
        assertEquals(name, session.getFastAccount());
        register(dialog);
        // A successful registration first opens SaveScreenshotDialog with the same credentials.
        // The login callback has not fired yet, so results stays empty until that dialog is
        // dismissed.
        TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof SaveScreenshotDialog);
        SaveScreenshotDialog save = (SaveScreenshotDialog) ShadowDialog.getLatestDialog();
        assertEquals(name, ((TextView) save.findView("ch_dialog_save_edit_account")).getText().toString());
        assertEquals(pwd, ((TextView) save.findView("ch_dialog_save_edit_pwd")).getText().toString());
        assertTrue(results.isEmpty());

        // Dismissing the save dialog is what completes the login. Only then does the Recorder get
        // its ok line, the password is stored as MD5 on both the server and AccountStore, the fast
        // account is cleared and the register dialog closes.
        save.dismiss();
        TestEnv.await(() -> !results.isEmpty());
        assertNotNull(session.getUserId());
        assertEquals("ok " + name + " " + session.getUserId() + " " + session.getToken(), results.get(0));
        assertTrue(server.checkPassword(name, EncryptUtil.md5(pwd)));
        assertEquals(EncryptUtil.md5(pwd), AccountStore.find(activity, name).password);
        assertNull(session.getFastAccount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checksStopBadInput() {
        // Each click below trips exactly one check and shows its toast. In order: no agreement
        // tick, a 4-letter name against the 5-12 range, a 5-character password against the 6-16
        // range, then a '#' in an otherwise valid 8-character password.
        RegisterDialog dialog = show("fastname1");
        dialog.findView("ch_dialog_login_entergame").performClick();
        assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());

        // Clicking the agreement's description view is enough to pass the agreement check, since
        // the next toast is already about the name length.
        dialog.findView("ch_dialog_login_cbx_des").performClick();
        enter(dialog, "ch_dialog_login_edit_user", "abcd");
        dialog.findView("ch_dialog_login_entergame").performClick();
        assertEquals("用户名需要输入5-12位", ShadowToast.getTextOfLatestToast());

        enter(dialog, "ch_dialog_login_edit_user", "gooduser1");
        enter(dialog, "ch_dialog_login_edit_pwd", "abc12");
        dialog.findView("ch_dialog_login_entergame").performClick();
        assertEquals("密码需要输入6-16位", ShadowToast.getTextOfLatestToast());

        enter(dialog, "ch_dialog_login_edit_pwd", "abc#def1");
        dialog.findView("ch_dialog_login_entergame").performClick();
        assertEquals("密码包含非法字符", ShadowToast.getTextOfLatestToast());
        // Idles 200 ms so that any request which slipped through would reach the server before the
        // test checks that no user was created and no callback fired.
        TestEnv.idleFor(200);
        assertFalse(server.hasUser("gooduser1"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void takenNameFails() {
        // The name is first registered with secret12, so the dialog's attempt with secret99 must
        // be refused.
        TestEnv.register("takenname1", "secret12");
        RegisterDialog dialog = show("takenname1");
        enter(dialog, "ch_dialog_login_edit_pwd", "secret99");
        register(dialog);
        TestEnv.await(() -> !results.isEmpty());
        // The server's refusal reaches both the callback and a toast. The dialog stays open for
        // another try, and the original password still checks out.
        assertEquals("failed 用户名已存在", results.get(0));
        assertEquals("进入游戏失败：用户名已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(server.checkPassword("takenname1", EncryptUtil.md5("secret12")));
    }

    @Test
    public void backReturnsToTheDialogItCameFrom() {
        // One fast account is set for both round trips, so each register dialog starts with that
        // name.
        session.setFastAccount("fastname1");
        assertBackTo(LoginDialogFactory.createLoginDialog(activity, callBack), "ch_dialog_login_edit_user");
        assertBackTo(LoginDialogFactory.createPhoneLoginDialog(activity, callBack), "ch_sms_login_btn");
    }

    /**
     * Opens from, follows its register link and presses back. It then checks that a new dialog is
     * showing with markId's view and without the title back button, which tells it apart from the
     * register dialog, since both carry the user field.
     */
    private void assertBackTo(BaseLoginDialog from, String markId) {
        from.show();
        from.findView("ch_dialog_login_reg").performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        assertFalse(from.isShowing());
        view(register, "ch_dialog_login_title_back").performClick();
        Dialog back = ShadowDialog.getLatestDialog();
        assertFalse(register.isShowing());
        assertTrue(back.isShowing());
        assertNotNull(view(back, markId));
        assertNull(view(back, "ch_dialog_login_title_back"));
    }

    @Test
    public void failedFastRegisterGivesUsableRandomName() throws Exception {
        // The passport base is saved so the finally block can restore it even if show fails.
        String base = System.getProperty("weldeno.passport.base");
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the fast-account fetch cannot connect.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("weldeno.passport.base", "http://127.0.0.1:" + socket.getLocalPort() + "/passport/");
        RegisterDialog dialog;
        try {
            dialog = show(null);
        } finally {
            // Restored as soon as show returns, so the registration below goes to the working
            // server.
            System.setProperty("weldeno.passport.base", base);
        }
        // Even with the fetch failing, the dialog fills in a name, saves it as the fast account,
        // and the server accepts it.
        String name = text(dialog, "ch_dialog_login_edit_user");
        assertEquals(name, session.getFastAccount());
        register(dialog);
        TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof SaveScreenshotDialog);
        assertTrue(server.hasUser(name));
    }
}
