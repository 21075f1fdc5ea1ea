/*
 * Drives ExampleGameActivity end to end inside a Robolectric test. It starts StandInServer, fakes
 * a ready SIM with mobile data on through the shadow TelephonyManager, creates the activity,
 * clicks login, then pumps the main looper until the result text appears. Any activity the SDK
 * starts along the way is built from its intent and has its bt_one_key_login view clicked, and the
 * final text is printed.
 */
package com.weldeno.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.chuanglan.shanyan_sdk.utils.MResource;
import com.weldeno.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Runs the example game under Robolectric against the stand-in servers:
 * mvn -B -q test -Dtest=ExampleGameRun -Dexample.operator=46001 -Dexample.line=13800000000
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The SIM state, operator and data flag set here are what AppNetworkMgr.hasSimCard,
        // AppNetworkMgr.getMobileDataState and AppSysMgr.getMNC read back; the operator and line
        // number come from system properties, with defaults.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator(System.getProperty("example.operator", "46001"));
        sim.setLine1Number(System.getProperty("example.line", "13800000000"));
        sim.setDataEnabled(true);

        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Let the pre-init finish (config server, carrier SDK) before the player taps.
        runLoopers(2000);
        game.loginButton.performClick();
        // Runs at most 100 rounds of about 100 ms each, roughly ten seconds in all, and stops as
        // soon as the result view holds any text.
        for (int i = 0; i < 100 && game.resultView.getText().length() == 0; i++) {
            runLoopers(100);
            Intent page = shadowOf(app).getNextStartedActivity();
            if (page != null && page.getComponent() != null) {
                // The carrier's login page: tap its login button as the player would.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page).setup().get();
                // A started page without a bt_one_key_login view gives null here and is left
                // untouched.
                View button = activity.findViewById(MResource.getIdByName(activity, "id", "bt_one_key_login"));
                if (button != null) {
                    button.performClick();
                }
            }
        }
        System.out.println(game.resultView.getText().length() > 0 ? game.resultView.getText() : "no login result");
    }

    /**
     * Idles the main looper every 20 ms of wall-clock time until millis have passed, so delayed
     * posts and work handed over from background threads get run while real time goes by.
     */
    private static void runLoopers(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
