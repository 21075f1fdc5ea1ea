/*
 * Tests SmsCodeSender, which texts a code to a fixed number and registers an account once the SMS
 * app reports the text as sent. setUp installs a fake SMS service and starts one send, so each
 * test begins with a text already out. sentReport plays the SENT_SMS_ACTION broadcast with a
 * chosen result, and clock moves the main looper's clock to fire the sender's delayed work. The
 * status listener collects into statuses and the login callback into results. tearDown unregisters
 * the sender's static receivers so one test's broadcasts never reach another test's sender.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.weldeno.data.AccountStore;
import com.weldeno.data.UserSession;
import com.weldeno.standin.StandInServer;
import com.weldeno.testing.TestEnv;
import com.weldeno.utils.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeSenderTest {
    private final TestEnv.Recorder callBack = new TestEnv.Recorder();
    private final List<String> results = callBack.results;
    private final List<String> statuses = new ArrayList<>();
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestEnv.server();
        app = TestEnv.initSession();
        // SmsManager.divideMessage asks the phone's SMS service (subscription 1, no IMS).
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class}, (proxy, method, args) ->
                        method.getReturnType() == int.class ? 1
                                : method.getReturnType() == boolean.class ? false : new Binder()));
        new SmsCodeSender(app, statuses::add).sendCode(callBack);
    }

    @After
    public void tearDown() {
        SmsCodeSender.unregisterReceivers(app);
    }

    /** The SMS app's report that the text went out (or not). */
    private void sentReport(int resultCode) {
        // An ordered broadcast carries the result code the sender's receiver reads. Idling
        // afterwards delivers it before the method returns.
        app.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clock(long millis) {
        // Moves the looper's own clock, which TestEnv.idleFor does not do, so tasks delayed by
        // that many milliseconds run here.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void sentTextRegistersOnceThenIsTaken() {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The text goes to 10690001 and consists of at least 32 lowercase hex characters.
        assertEquals("10690001", sms.getDestinationAddress());
        assertTrue(sms.getText().matches("[0-9a-f]{32,}"));

        sentReport(Activity.RESULT_OK);
        // Registration fires 3000 ms after the sent report. At 2900 ms nothing has arrived, even
        // after 300 ms of real idling, and the last 100 ms sets it off.
        clock(2900);
        TestEnv.idleFor(300);
        assertTrue(results.isEmpty());
        clock(100);
        TestEnv.await(() -> !results.isEmpty());
        String username = UserSession.getInstance().getUsername();
        assertEquals("ok " + username + " " + UserSession.getInstance().getUserId() + " " + UserSession.getInstance().getToken(), results.get(0));
        // The server accepts the MD5 of the password that AccountStore holds for the new user.
        String passwd = AccountStore.find(app, username).password;
        assertTrue(server.checkPassword(username, EncryptUtil.md5(passwd)));

        // A second report for the same text: the server has registered it already.
        sentReport(Activity.RESULT_OK);
        clock(3000);
        TestEnv.await(() -> results.size() == 2);
        // The second attempt fails with the server's message. That is also the only status the
        // listener has received, since the successful registration gave it none.
        assertEquals("failed 帐号已经注册", results.get(1));
        assertEquals("[帐号已经注册]", statuses.toString());
    }

    @Test
    public void failedRegistrationAfterUnregisteringIsNotRetried() {
        String base = System.getProperty("weldeno.passport.base");
        // A path the passport server lacks: the registration request fails with 404.
        System.setProperty("weldeno.passport.base", base + "gone/");
        // The finally block puts the working base back so later requests and tests are unaffected.
        try {
            sentReport(Activity.RESULT_OK);
            clock(3000);
        } finally {
            System.setProperty("weldeno.passport.base", base);
        }
        // Receivers are unregistered after the failed request. The test then waits for the static
        // retryCount to reach 1 and checks that nothing arrived at the callback.
        SmsCodeSender.unregisterReceivers(app);
        TestEnv.await(() -> SmsCodeSender.retryCount == 1);
        TestEnv.idleFor(100);
        assertTrue(results.isEmpty());
    }

    @Test
    public void phoneDialogClosesOnSmsLogin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseLoginDialog dialog = LoginDialogFactory.createPhoneLoginDialog(activity, callBack);
        dialog.show();
        // The SMS button starts its own send; the OK report plus 3000 ms then log the user in and
        // close the phone dialog.
        dialog.findView("ch_sms_login_btn").performClick();
        sentReport(Activity.RESULT_OK);
        clock(3000);
        TestEnv.await(() -> !results.isEmpty());
        // The first result is passed as the assertion message, so a failure shows what was
        // actually received.
        assertTrue(results.get(0), results.get(0).startsWith("ok "));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedOrMissingSendReportTellsTheListener() {
        // A failure report gives the listener one status. 15000 ms later it still has only that
        // one, so no timeout status follows a failure report.
        sentReport(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        clock(15000);
        assertEquals(1, statuses.size());
        assertEquals("", statuses.get(0));

        // The player tries again and no report comes: after 15 s the listener hears of it.
        new SmsCodeSender(app, statuses::add).sendCode(callBack);
        clock(15000);
        assertEquals(2, statuses.size());

        // Unregistered: a late report reaches nothing.
        SmsCodeSender.unregisterReceivers(app);
        sentReport(Activity.RESULT_OK);
        clock(3000);
        // Real idling after the clock move gives any stray work a chance to deliver before the
        // counts are checked.
        TestEnv.idleFor(300);
        assertEquals(2, statuses.size());
        assertTrue(results.isEmpty());
    }
}
