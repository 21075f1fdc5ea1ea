/*
 * Shared helpers for the Robolectric tests. server() brings the StandInServer and the one-key
 * library to a clean state, initSession loads the SDK settings into UserSession and logs out, and
 * register goes through AccountRequests like the real dialogs. Network answers arrive on other
 * threads and are delivered through the main looper, so await and idleFor run that looper in a
 * real-time loop while tests poll a Recorder's results list. Every test calls server() before
 * initSession and before any request.
 */
package com.weldeno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.utils.MultiClickUtils;
import com.weldeno.api.LoginCallBack;
import com.weldeno.data.UserSession;
import com.weldeno.moduel.login.AccountRequests;
import com.weldeno.net.Callback;
import com.weldeno.standin.StandInServer;
import com.weldeno.utils.EncryptUtil;

import org.junit.Assert;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up: the stand-in servers, a SIM, a fresh one-key manager, and looper running.
 */
public final class TestEnv {
    private TestEnv() {
    }

    /**
     * A check that await polls after each looper pass.
     */
    public interface Condition {
        boolean met();
    }

    /**
     * Records what it is told: as a LoginCallBack "ok <username> <userId> <token>" or "failed <msg>",
     * as a request Callback "ok" or the message.
     */
    public static final class Recorder implements LoginCallBack, Callback<String> {
        /**
         * Lines in call order, with both callback kinds mixed in one list.
         */
        public final List<String> results = new ArrayList<>();

        @Override
        public void success(String username, String userId, String token) {
            results.add("ok " + username + " " + userId + " " + token);
        }

        @Override
        public void failed(String msg) {
            results.add("failed " + msg);
        }

        @Override
        public void onSuccess(String data) {
            results.add("ok");
        }

        @Override
        public void onFailure(int code, String msg) {
            results.add(msg);
        }
    }

    /** Registers the user at the stand-in through AccountRequests (the session then holds him). */
    public static void register(String name, String pwd) {
        // The password is sent as its MD5, as the dialogs send it, and any answer other than ok
        // fails the calling test.
        Recorder done = new Recorder();
        AccountRequests.normalRegister(name, EncryptUtil.md5(pwd), done);
        await(() -> !done.results.isEmpty());
        Assert.assertEquals("ok", done.results.get(0));
    }

    /** Starts (once) and clears the stand-in servers, resets the one-key library's singletons. */
    public static StandInServer server() {
        StandInServer server = StandInServer.start();
        server.reset();
        // The one-key library keeps static state between tests in the same JVM. The manager
        // singleton is dropped through reflection, and lastClickTime and PRETYPE both go back to
        // 0.
        setStatic(OneKeyLoginManager.class, "instance", null);
        setStatic(MultiClickUtils.class, "lastClickTime", 0L);
        OneKeyLoginManager.PRETYPE = 0;
        return server;
    }

    /** The game's start: the SDK settings from the manifest. */
    public static Application initSession() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the user id, token and username after init makes every test start logged out,
        // whatever an earlier test left in the singleton.
        UserSession.getInstance().init(app);
        UserSession.getInstance().setUserId(null);
        UserSession.getInstance().setToken(null);
        UserSession.getInstance().setUsername(null);
        return app;
    }

    /** A ready SIM of that operator and line number, mobile data on, READ_PHONE_STATE granted. */
    public static ShadowTelephonyManager sim(String operator, String line) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator(operator);
        sim.setLine1Number(line);
        sim.setDataEnabled(true);
        return sim;
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void await(Condition condition) {
        // Waits at most 10000 ms of wall time. Each pass runs everything due on the main looper,
        // checks the condition, then sleeps 10 ms so other threads can deliver. The condition is
        // checked after at least one idle, and on timeout an AssertionError fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception instead of being
                // swallowed.
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper for a while, for checks that nothing more arrives. */
    public static void idleFor(long millis) {
        // Runs only tasks already due and does not move the looper's clock. In SmsCodeSenderTest,
        // 300 ms of it after clock(2900) still leaves a 3000 ms delay unreached.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Sets a static field by name, private ones included. The null receiver makes Field.set target
     * the static field, and a missing or inaccessible field surfaces as an IllegalStateException.
     */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
