/*
 * Tests OneKeyLoginHelper's one-key login through the OneKeyLoginManager library, with TestEnv.sim
 * setting the SIM operator and number and the TestEnv server answering. setUp clears the helper's
 * static instance and sdkReady flag, so each test starts before pre-init. preInit must run before
 * startLogin. When the library is ready, a login yields an "ok" result and a saved account. When
 * pre-init or the login fails, the helper shows the account login dialog and never calls back.
 * onClick handles the carrier page's other-login and protocol views.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.weldeno.R;
import com.weldeno.data.AccountStore;
import com.weldeno.standin.StandInServer;
import com.weldeno.testing.TestEnv;
import com.weldeno.utils.EncryptUtil;
import com.sdk.mobile.handler.UiOauthHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginHelperTest {
    private final TestEnv.Recorder callBack = new TestEnv.Recorder();
    private final List<String> results = callBack.results;
    private StandInServer server;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestEnv.server();
        app = TestEnv.initSession();
        // Both fields are static, so without this reset a previous test's helper and ready flag
        // would carry over.
        OneKeyLoginHelper.instance = null;
        OneKeyLoginHelper.sdkReady = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** preInitSdk posts the pre-init; runs it and waits until the one-key library has answered. */
    private void preInit() {
        OneKeyLoginHelper.getInstance().preInitSdk(app);
        // Idling the main looper runs the posted pre-init. The wait then lasts until PRETYPE is no
        // longer 2, whatever the outcome.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        TestEnv.await(() -> OneKeyLoginManager.PRETYPE != 2);
    }

    private static void assertAccountLoginDialog(Dialog dialog) {
        assertTrue(dialog.isShowing());
        // The username field is what identifies the account login dialog.
        assertNotNull(dialog.findViewById(R.id.ch_dialog_login_edit_user));
    }

    @Test
    public void oneKeyLoginOnCuccSimLogsInWithTheSimNumber() {
        TestEnv.sim("46001", "13800000000");
        preInit();
        assertTrue(OneKeyLoginHelper.sdkReady);

        OneKeyLoginHelper.getInstance().startLogin(activity, callBack);
        TestEnv.await(() -> !results.isEmpty());

        // The result reads "ok <username> <id> <token>"; with this SIM, the username is the SIM
        // number.
        String[] answer = results.get(0).split(" ");
        assertEquals("ok", answer[0]);
        assertEquals("13800000000", answer[1]);
        assertTrue(answer[2].length() > 0 && answer[3].length() > 0);
        Account account = AccountStore.find(app, "13800000000");
        assertNotNull(account);
        // The saved password is the plain one, and the server holds its md5.
        assertTrue(server.checkPassword("13800000000", EncryptUtil.md5(account.password)));
        // The successful one-key path shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginDialogWhenSdkNotReadyOrOtherLoginStyleTapped() {
        // Not one of the three carriers: the pre-init fails, so login falls back to the account dialog.
        TestEnv.sim("46020", "13800000000");
        preInit();
        // startLogin shows the fallback dialog at once, so it is read with no await.
        OneKeyLoginHelper.getInstance().startLogin(activity, callBack);
        Dialog first = ShadowDialog.getLatestDialog();
        assertAccountLoginDialog(first);
        first.dismiss();

        // The carrier page's "other login style" button opens it again.
        View other = new View(activity);
        other.setId(R.id.ch_other_login_style);
        // onClick is given a bare View whose only set property is the other-login id, so the id
        // decides which branch runs.
        OneKeyLoginHelper.getInstance().onClick(other, new UiOauthHandler());
        Dialog second = ShadowDialog.getLatestDialog();
        // A new dialog is built each time; the dismissed first one is not reshown.
        assertNotSame(first, second);
        assertAccountLoginDialog(second);
        // Neither fallback reports anything to the callback.
        assertTrue(results.isEmpty());
    }

    @Test
    public void carrierPageProtocolViewsOpenTheirPagesInTheBrowser() {
        View protocol = new View(activity);
        protocol.setId(R.id.ch_game_protocol);
        OneKeyLoginHelper.getInstance().onClick(protocol, new UiOauthHandler());
        // The game protocol id starts an activity whose data URL ends with the agreement page
        // path.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/passport/agreement.html"));

        View clause = new View(activity);
        clause.setId(R.id.cmcc_author_server_clause);
        OneKeyLoginHelper.getInstance().onClick(clause, new UiOauthHandler());
        // The carrier clause id also starts a VIEW intent.
        assertEquals("android.intent.action.VIEW", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void oneKeyLoginRefusedAfterPreInitShowsTheLoginDialog() {
        TestEnv.sim("46001", "13800000000");
        preInit();
        // The permission withdrawn after pre-init: the library answers 1030 instead of 1000.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        // The refused login shows the fallback dialog at once, so no await is needed.
        OneKeyLoginHelper.getInstance().startLogin(activity, callBack);

        assertAccountLoginDialog(ShadowDialog.getLatestDialog());
        assertTrue(results.isEmpty());
    }

    @Test
    public void refusedMobileFastRegisterShowsTheLoginDialog() {
        // A cached config whose appKey the server no longer has: the login result's sign is wrong.
        app.getSharedPreferences("shanyan_share_data", Context.MODE_PRIVATE).edit()
                .putString("appId", "ok-app-1").putString("appKey", "stale-key")
                .putString("cmccAppid", "cmcc-id-1").putString("cmccAppkey", "cmcc-key-1")
                .putString("cuccAppid", "cucc-id-1").putString("cuccAppkey", "cucc-key-1")
                .putString("ctccAppid", "ctcc-id-1").putString("ctccAppkey", "ctcc-key-1").commit();
        // The SIM setup matches the success test, so only the cached appKey differs.
        TestEnv.sim("46001", "13800000000");
        preInit();
        // Pre-init still succeeds with the cached config; the mismatch only shows up at login.
        assertTrue(OneKeyLoginHelper.sdkReady);

        OneKeyLoginHelper.getInstance().startLogin(activity, callBack);
        TestEnv.await(() -> ShadowDialog.getLatestDialog() != null);
        // The refusal is logged under AccountRequests.TAG, and this message is the first entry.
        assertEquals("failed:一键登录校验失败", ShadowLog.getLogsForTag(AccountRequests.TAG).get(0).msg);

        assertTrue(results.isEmpty());
        assertAccountLoginDialog(ShadowDialog.getLatestDialog());
        // No account is saved for the SIM number when the login is refused.
        assertNull(AccountStore.find(app, "13800000000"));
    }
}
