/*
 * Exercises JsBridge, the object CHWebView exposes to pages as CHSDK, through a page shown by
 * FloatViewController. setUp opens the agreement page from the passport base, so the default
 * bridge serves a page on that server; a page on another host shows which getters hold back
 * secrets. login registers a user and logs them in through AccountRequests, and
 * WebCookieHelperTest reuses it. The other tests drive the bridge's dialer, reload and pay
 * methods, checking the started intents, the web view history and the orders the StandInServer
 * records.
 */
package com.weldeno.moduel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.weldeno.data.AccountStore;
import com.weldeno.data.UserSession;
import com.weldeno.moduel.floatview.FloatViewController;
import com.weldeno.moduel.login.Account;
import com.weldeno.moduel.login.AccountRequests;
import com.weldeno.standin.StandInServer;
import com.weldeno.testing.TestEnv;
import com.weldeno.utils.EncryptUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private StandInServer server;
    private String page;
    private Dialog window;
    private CHWebView web;
    private JsBridge bridge;

    @Before
    public void setUp() {
        server = TestEnv.server();
        TestEnv.initSession();
        // This page lives on the passport server itself, so the bridge gives it the password and
        // tokens.
        page = System.getProperty("weldeno.passport.base") + "agreement.html";
        bridge = show(page);
    }

    /** Shows the page in a new web window; its bridge. */
    private JsBridge show(String url) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FloatViewController shows the URL in a dialog whose content's first child is the
        // CHWebView. The JavaScript interface it registers as CHSDK is the bridge under test.
        new FloatViewController(activity).show(url);
        window = ShadowDialog.getLatestDialog();
        web = (CHWebView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        return (JsBridge) shadowOf(web).getJavascriptInterface("CHSDK");
    }

    /** Registers the user at the stand-in, then logs in with AccountRequests.normalLogin. */
    static void login(String name, String pwd) {
        TestEnv.register(name, pwd);
        TestEnv.Recorder callback = new TestEnv.Recorder();
        List<String> done = callback.results;
        // register leaves its user in the session, so the session is cleared before logging in to
        // prove that normalLogin fills it.
        TestEnv.initSession();
        AccountRequests.normalLogin(name, EncryptUtil.md5(pwd), callback);
        TestEnv.await(() -> done.size() == 1);
        // Exactly one callback is expected: the Recorder's ok line for a request.
        assertEquals("[ok]", done.toString());
    }

    @Test
    public void gettersGiveTheSessionAndSavedAccount() {
        assertEquals(page, web.getUrl());
        login("webuser1", "secret12");
        UserSession session = UserSession.getInstance();
        Account saved = AccountStore.find(session.getContext(), "webuser1");
        assertEquals("webuser1", bridge.getUserName());
        assertEquals(session.getUserId(), bridge.getUserId());
        assertEquals(session.getToken(), bridge.getToken());
        assertTrue(bridge.getUserId().matches("\\d+") && bridge.getToken().length() > 0);
        // The app id and key come from the SDK settings that initSession loads.
        assertEquals(1001, bridge.getAppId());
        assertEquals("game-key-1001", bridge.getAppKey());
        // getPwd gives the MD5 of the login password, and getAutoToken the auto token saved with
        // the account.
        assertEquals(EncryptUtil.md5("secret12"), bridge.getPwd());
        assertEquals(saved.autoToken, bridge.getAutoToken());
        assertTrue(saved.autoToken.length() > 0);
    }

    @Test
    public void pagesOffThePassportServerGetNoPasswordOrTokens() {
        login("webuser2", "secret12");
        JsBridge other = show("https://other.example/page.html");
        // Off the passport host the user name is still given, but the password, auto token and
        // token are all null.
        assertEquals("webuser2", other.getUserName());
        assertNull(other.getPwd());
        assertNull(other.getAutoToken());
        assertNull(other.getToken());
    }

    @Test
    public void callOpensTheDialer() {
        bridge.call("10086");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
    }

    @Test
    public void reloadFailedGoesBackThenCloses() {
        // Robolectric's WebView keeps no history from loadUrl: the page's own navigation, pushed by hand
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory(page + "?next");
        // reload(true) leaves the history alone. reload(false) goes back while there is history
        // and closes the window once none is left: the first call goes back from ?next to the
        // page, the second closes the window.
        bridge.reload(true);
        TestEnv.idleFor(50);
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        bridge.reload(false);
        TestEnv.idleFor(50);
        assertEquals(page, web.getOriginalUrl());
        assertTrue(window.isShowing());
        bridge.reload(false);
        TestEnv.idleFor(50);
        assertFalse(window.isShowing());
    }

    @Test
    public void actPayLeavesAnUnpaidOrderAndOpensItsPage() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String pay = "{\"type\":1,\"money\":6,\"money_desc\":\"60 gems\",\"msg_id\":\"m1\",\"rwi\":\"r1\"}";
        // Before any login, the pay request stops at the login-expired toast and starts no
        // activity.
        bridge.actPay(pay);
        TestEnv.await(() -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app.peekNextStartedActivity());

        login("payuser1", "secret12");
        bridge.actPay(pay);
        // Once logged in, the request opens a view on pay/page with the order id. The server holds
        // that order unpaid, with the money, rwi and user id taken from the request and session.
        TestEnv.await(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri url = intent.getData();
        assertTrue(url.toString().startsWith(System.getProperty("weldeno.passport.base") + "pay/page?order="));
        Map<String, String> order = server.order(url.getQueryParameter("order"));
        assertEquals("unpaid", order.get("state"));
        assertEquals("6", order.get("money"));
        assertEquals("r1", order.get("rwi"));
        assertEquals(UserSession.getInstance().getUserId(), order.get("ui"));
    }
}
