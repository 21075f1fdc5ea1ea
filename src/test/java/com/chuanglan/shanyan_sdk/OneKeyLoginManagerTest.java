/*
 * Robolectric tests of OneKeyLoginManager's pre-init and login against the server from TestEnv.
 * Each case sets a SIM with TestEnv.sim, runs initData, and waits for the first result code. Login
 * tests also check the result code and the signed JSON fields. Pre-init results depend on gates
 * (SIM state, mobile data, app id and key, device maker on Wi-Fi) and on config cached in
 * shanyan_share_data. The tests share the manager singleton and static state, so the helpers reset
 * what they depend on.
 */
package com.chuanglan.shanyan_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.listener.ShanYanRegistListener;
import com.chuanglan.shanyan_sdk.utils.AppSharePreferenceMgr;
import com.chuanglan.shanyan_sdk.utils.MultiClickUtils;
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;
import com.sdk.base.module.manager.SDKManager;
import com.tencent.tmgp.zmzg.caohua.R;
import com.weldeno.standin.StandInServer;
import com.weldeno.testing.TestEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginManagerTest {
    private static final String LINE = "13800000000";
    /**
     * Index-paired with the carrier names in loginOnEachCarrierGivesSignedResult and with the
     * expected codes in preInitOnEachCarrierFetchesConfigThenUsesTheCache.
     */
    private static final String[] OPERATORS = {"46000", "46001", "46003"};
    /**
     * initCodes gathers pre-init codes and logins gathers "code msg" strings. Both fill
     * asynchronously, so tests poll them with TestEnv.await.
     */
    private final List<Integer> initCodes = new ArrayList<>();
    private final List<String> logins = new ArrayList<>();
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
        app = RuntimeEnvironment.getApplication();
    }

    private void initData(String appId, String appKey) {
        OneKeyLoginManager.getInstance().initData(app, appId, appKey, (code, msg) -> initCodes.add(code));
    }

    /** One pre-init; its first code. */
    private int preInit(String appId, String appKey) {
        // Clearing first makes index 0 this call's code. Resetting lastClickTime keeps
        // MultiClickUtils from dropping an answer that follows an earlier call too closely.
        initCodes.clear();
        TestEnv.setStatic(MultiClickUtils.class, "lastClickTime", 0L);
        initData(appId, appKey);
        TestEnv.await(() -> !initCodes.isEmpty());
        return initCodes.get(0);
    }

    /** The sign must be the spec's rule (sorted k=v, empty skipped, + app key, SHA-256, Base64). */
    private static void assertSigned(Map<String, String> fields) throws Exception {
        StringBuilder text = new StringBuilder();
        // Keys are sorted, sign is skipped and empty values are skipped. For example, {appId=a,
        // sign=s, x=} gives "appId=a". The SHA-256 of "appId=aok-key-1" is then Base64-encoded and
        // compared with sign.
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        // The key is fixed to ok-key-1, so callers may only pass fields produced under that app
        // key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((text + "ok-key-1").getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(digest), fields.get("sign"));
    }

    @Test
    public void withoutReadPhoneStateInitGives1030AndALaterLoginReRunsPreInit() {
        initData("ok-app-1", "ok-key-1");

        // initCodes is read without awaiting, so the test requires 1030 to be reported before
        // initData returns.
        assertEquals(1030, (int) initCodes.get(0));

        TestEnv.sim("46003", LINE);
        // The login still ends in 1000 after the failed pre-init. This operator's flow opens
        // ShanYanOneKeyActivity, which loginOnCtccPage then drives.
        OneKeyLoginManager.getInstance().getAuthorization(app, (code, msg) -> logins.add(code + " " + msg));
        TestEnv.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        loginOnCtccPage();
        TestEnv.await(() -> !logins.isEmpty());
        assertTrue(logins.get(0), logins.get(0).startsWith("1000 "));
    }

    @Test
    public void preInitOnEachCarrierFetchesConfigThenUsesTheCache() {
        // Expected first pre-init codes, in OPERATORS order.
        int[] codes = {1022, 1024, 1022};
        for (int i = 0; i < OPERATORS.length; i++) {
            // Clearing the prefs forces a fresh config fetch for each operator. The asserted
            // cmccAppid and appKey are what that fetch cached.
            app.getSharedPreferences("shanyan_share_data", 0).edit().clear().commit();
            TestEnv.sim(OPERATORS[i], LINE);
            assertEquals(OPERATORS[i], codes[i], preInit("ok-app-1", "ok-key-1"));
            assertEquals("cmcc-id-1", AppSharePreferenceMgr.get(app, "cmccAppid", ""));
            assertEquals("ok-key-1", AppSharePreferenceMgr.get(app, "appKey", ""));
            // The server refuses this key (1019), so success shows the cache was used.
            assertEquals(OPERATORS[i], codes[i], preInit("ok-app-1", "wrong-key"));
        }
    }

    @Test
    public void loginOnEachCarrierGivesSignedResult() throws Exception {
        String[] carriers = {"CMCC", "CUCC", "CTCC"};
        for (int i = 0; i < OPERATORS.length; i++) {
            TestEnv.sim(OPERATORS[i], LINE);
            preInit("ok-app-1", "ok-key-1");
            if (i == 0) {
                // Only index 0 needs the wait, because the preInit just before has set a fresh
                // lastClickTime.
                TestEnv.idleFor(600); // MultiClickUtils drops a CMCC answer within 500 ms of the last
            }
            logins.clear();
            OneKeyLoginManager.getInstance().getAuthorization(app, (code, msg) -> logins.add(code + " " + msg));
            if (carriers[i].equals("CTCC")) {
                loginOnCtccPage();
            }
            TestEnv.await(() -> !logins.isEmpty());
            assertTrue(logins.get(0), logins.get(0).startsWith("1000 "));
            // substring(5) drops the "1000 " prefix and leaves the JSON message. It must hold
            // exactly 8 fields, sign among them.
            JSONObject json = new JSONObject(logins.get(0).substring(5));
            Map<String, String> fields = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, json.getString(key));
            }
            assertEquals(8, fields.size());
            assertEquals(carriers[i], fields.get("telecom"));
            assertEquals("ok-app-1", fields.get("appId"));
            // The token starts with the carrier, the line and a dash, for example
            // "CMCC-13800000000-".
            assertTrue(fields.get("accessToken").startsWith(carriers[i] + "-" + LINE + "-"));
            assertSigned(fields);
        }
    }

    private void loginOnCtccPage() {
        // getNextStartedActivity consumes the intent, so each started page is checked once and
        // later waits see only newer starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShanYanOneKeyActivity.class.getName(), intent.getComponent().getClassName());
        List<Context> clicks = new ArrayList<>();
        // Hooks clicks on the protocol link by its id name. The finally block removes the hook so
        // later tests' pages see none.
        ShanYanRegistListener.getInstance().add("ch_game_protocol", clicks::add);
        try {
            Activity page = Robolectric.buildActivity(ShanYanOneKeyActivity.class, intent).setup().get();
            // The masked number keeps the first 3 and last 4 digits of LINE with four stars
            // between them.
            assertEquals("138****0000", ((TextView) page.findViewById(R.id.sysdk_securityPhone)).getText().toString());
            page.findViewById(R.id.ch_game_protocol).performClick();
            assertEquals(1, clicks.size());
            page.findViewById(R.id.bt_one_key_login).performClick();
            // Tapping login must finish the page before the result arrives.
            assertTrue(page.isFinishing());
        } finally {
            ShanYanRegistListener.getInstance().get().remove("ch_game_protocol");
        }
    }

    @Test
    public void gatesStopPreInitWithTheirCodes() {
        ShadowTelephonyManager sim = TestEnv.sim("46001", LINE);
        // Each step restores the previous condition, so only one gate fails per pre-init. The
        // empty id and empty key cases run with a ready SIM and data on.
        sim.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(1009, preInit("ok-app-1", "ok-key-1"));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setDataEnabled(false);
        assertEquals(1008, preInit("ok-app-1", "ok-key-1"));
        sim.setDataEnabled(true);
        assertEquals(1016, preInit("", "ok-key-1"));
        assertEquals(1017, preInit("ok-app-1", ""));
        assertEquals(1019, preInit("ok-app-1", "wrong-key"));
    }

    @Test
    public void loginWaitingForAFailedPreInitGetsItsCodeAndNoLaterLogin() {
        TestEnv.sim("46001", LINE);
        initData("ok-app-1", "wrong-key");
        // getAuthorization is called while the failing pre-init is still pending. The login
        // therefore waits on that pre-init and receives its 1019.
        OneKeyLoginManager.getInstance().getAuthorization(app, (code, msg) -> logins.add(code + " " + msg));
        TestEnv.await(() -> !logins.isEmpty());
        assertTrue(logins.get(0), logins.get(0).startsWith("1019 "));
        // A later successful pre-init must not replay the earlier login. After 200 ms idle, only
        // the single 1019 entry remains.
        assertEquals(1024, preInit("ok-app-1", "ok-key-1"));
        TestEnv.idleFor(200);
        assertEquals(1, logins.size());
    }

    @Test
    public void loginAfterPreInitStoppedAtAGateRunsPreInitFirst() {
        ShadowTelephonyManager sim = TestEnv.sim("46001", LINE);
        sim.setDataEnabled(false);
        assertEquals(1008, preInit("ok-app-1", "ok-key-1"));
        sim.setDataEnabled(true);
        // The CUCC SDK as in a new process: not initialised yet.
        TestEnv.setStatic(SDKManager.class, "appKey", null);
        // The last pre-init stopped at the data gate and the SDK's static appKey is null. Reaching
        // 1000 shows the login ran pre-init itself first.
        OneKeyLoginManager.getInstance().getAuthorization(app, (code, msg) -> logins.add(code + " " + msg));
        TestEnv.await(() -> !logins.isEmpty());
        assertTrue(logins.get(0), logins.get(0).startsWith("1000 "));
    }

    @Test
    public void oppoOnWifiIsStoppedOnlyTheFirstTime() {
        TestEnv.sim("46001", LINE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi active and the maker set to OPPO, the first pre-init gives 1010 and the next
        // gives 1024. MANUFACTURER is static, so finally restores it for other tests.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String manufacturer = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        try {
            assertEquals(1010, preInit("ok-app-1", "ok-key-1"));
            assertEquals(1024, preInit("ok-app-1", "ok-key-1"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }

    @Test
    public void partialConfigIsNotCachedAndErrorsAreReportedOnceConfigIsCached() throws Exception {
        ShadowTelephonyManager sim = TestEnv.sim("46001", LINE);
        // The ok-app-partial config gives 1002 and leaves both cached ids empty, so a partial
        // config is not stored. The next normal pre-init still fetches and gives 1024.
        assertEquals(1002, preInit("ok-app-partial", "ok-key-partial"));
        assertEquals("", AppSharePreferenceMgr.get(app, "cmccAppid", ""));
        assertEquals("", AppSharePreferenceMgr.get(app, "appId", ""));
        assertEquals(1024, preInit("ok-app-1", "ok-key-1"));
        sim.setSimOperator("46020");
        // Switching the SIM operator to 46020 alone changes the code to 1007.
        assertEquals(1007, preInit("ok-app-1", "ok-key-1"));
        // A CTCC SIM without a line number fails the carrier pre-code: 1004, reported.
        sim.setSimOperator("46003");
        sim.setLine1Number("");
        assertEquals(1004, preInit("ok-app-1", "ok-key-1"));
        // After the first report arrives, idling 200 ms gives a duplicate time to show up. The
        // size check then proves there was a single report.
        TestEnv.await(() -> !server.errorReports().isEmpty());
        TestEnv.idleFor(200);
        List<Map<String, String>> reports = server.errorReports();
        assertEquals(1, reports.size());
        assertEquals("1004", reports.get(0).get("code"));
        assertEquals("CTCC", reports.get(0).get("telecom"));
        assertEquals("ok-app-1", reports.get(0).get("appId"));
        // Error reports carry the same sign as login results, built by the same rule with the same
        // key.
        assertSigned(reports.get(0));
    }
}
