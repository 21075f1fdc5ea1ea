/*
 * Walks the password reset flow. A tip dialog's OK button opens ResetPwdDialog; three kinds of bad
 * input each stop with a toast; then a valid pair changes the password on the StandInServer and in
 * AccountStore. The account is registered first with secret12, so both the unchanged and the
 * changed password can be checked.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.utils.MResource;
import com.weldeno.data.AccountStore;
import com.weldeno.standin.StandInServer;
import com.weldeno.testing.TestEnv;
import com.weldeno.utils.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdDialogTest {

    @Test
    public void resetChangesThePasswordTheStandInAccepts() {
        StandInServer server = TestEnv.server();
        TestEnv.initSession();
        TestEnv.register("resetuser1", "secret12");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ResetPwdDialog.showResetDialog(activity, "resetuser1");
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(MResource.getIdByName(activity, "id", "dialog_button_ok")).performClick();
        assertFalse(tip.isShowing());
        ResetPwdDialog reset = (ResetPwdDialog) ShadowDialog.getLatestDialog();
        TextView pwd = (TextView) reset.findView("ch_register_alert_edit1");
        TextView confirm = (TextView) reset.findView("ch_register_alert_edit2");
        // Each row holds the password, the confirmation and the expected toast: nothing entered,
        // no confirmation, then a mismatch.
        String[][] checks = {{"", "", "请输入密码"}, {"newpass12", "", "请确认密码"},
                {"newpass12", "newpass13", "请输入相同密码"}};
        for (String[] check : checks) {
            pwd.setText(check[0]);
            confirm.setText(check[1]);
            reset.findView("ch_dialog_base_button_style_btn_right").performClick();
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
        }
        // After idling 200 ms the old password still checks out, which shows that none of the
        // rejected inputs reached the server.
        TestEnv.idleFor(200);
        assertTrue(server.checkPassword("resetuser1", EncryptUtil.md5("secret12")));

        // Only the confirmation is set here. The password field still holds newpass12 from the
        // last row of checks, so reordering those rows changes what is sent.
        confirm.setText("newpass12");
        reset.findView("ch_dialog_base_button_style_btn_right").performClick();
        // The reset answers asynchronously, so the success toast is awaited before the test checks
        // the server, the stored MD5 and that the dialog closed.
        TestEnv.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.checkPassword("resetuser1", EncryptUtil.md5("newpass12")));
        assertEquals(EncryptUtil.md5("newpass12"), AccountStore.find(activity, "resetuser1").password);
        assertFalse(reset.isShowing());
    }
}
