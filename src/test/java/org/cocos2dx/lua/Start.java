package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.Permission;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start (see README): the device's part, then the game, its log printed. The tests use it too. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** The device's copy of the certificate that the app was signed with. */
    static void installCertificate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("308201a2a003020102020404d2")};
    }

    /** The device's part: the signing certificate, and the billing service, which it returns. */
    static InAppBillingService host() throws PackageManager.NameNotFoundException {
        installCertificate();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName billing = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(app.getPackageManager()).addIntentFilterForService(billing, new IntentFilter(BILLING_BIND));
        InAppBillingService store = new InAppBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_BIND).setPackage("com.android.vending"), billing, store);
        return store;
    }

    /** Launches the game as the launcher does, and lets its start-up work finish. */
    static ActivityController<AppActivity> launch(Intent intent) throws InterruptedException {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, intent).setup();
        await("Query inventory finished");
        return game;
    }

    static AppActivity game() throws Exception {
        host();
        return launch(new Intent()).get();
    }

    /** Runs the main looper until a log message contains text, for at most five seconds. */
    static void await(String text) throws InterruptedException {
        for (int i = 0; i < 500 && logged(text).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs game code that ends the game, catching its System.exit so that the test run goes on. */
    static void exits(Runnable game) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            game.run();
            Assert.fail("the game did not exit");
        } catch (SecurityException exit) {
            // the game exited
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** The log messages that contain text. */
    static List<String> logged(String text) {
        return ShadowLog.getLogs().stream().map(item -> item.msg).filter(msg -> msg.contains(text)).toList();
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        host();
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", "https://fb.me/app-link");
        AppActivity game = launch(new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLinkData)).get();
        Log.i("Start", "AppActivity created and resumed; wake lock held: " + game.mWakeLock.isHeld() + "; orientation: "
                + (game.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? "landscape" : "portrait"));
    }
}
