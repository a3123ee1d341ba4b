/*
 * Robolectric tests that call AppActivity's static entry points and check what they visibly do:
 * wake lock and orientation, analytics lines under the Umeng tag, toasts, dialogs, started
 * activities and popup windows. Several tests set system properties or AppActivity's static
 * fields, and the @After step resets them. Start's helpers are used to launch the game and to read
 * logged lines.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.net.InetAddress;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @After
    public void reset() {
        // Static fields and system properties outlive each test in the same JVM, so they are put
        // back to their starting values here.
        System.clearProperty("cocos.debug");
        System.clearProperty("cocos.landscape");
        AppActivity.hostIPAdress = "0.0.0.0";
        AppActivity.gameEnd = false;
    }

    private static int keepScreenOn(AppActivity game) {
        // Masks the window flags down to FLAG_KEEP_SCREEN_ON: zero when the flag is off, that
        // flag's value when on.
        return game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    /** The player closes the shown ad with back. */
    private static void closeAd(Dialog ad) {
        ad.onBackPressed();
        // Idles the main looper so the dismissal and the game's reaction to it run before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startHoldsWakeLockAndTakesOrientationFromEngine() throws Exception {
        AppActivity game = Start.game();
        assertTrue(game.mWakeLock.isHeld());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());
        // Outside debug mode the screen is not kept on, and the IP address stays at its reset
        // value.
        assertEquals(0, keepScreenOn(game));
        assertEquals("0.0.0.0", AppActivity.getLocalIpAddress());
        // With cocos.landscape set, a new launch asks for sensor landscape instead.
        System.setProperty("cocos.landscape", "true");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Start.launch(new Intent()).get().getRequestedOrientation());
    }

    @Test
    public void pauseAndResumeEndAndBeginAnalyticsSessionAndWakeLock() throws Exception {
        Start.host();
        ActivityController<AppActivity> game = Start.launch(new Intent());
        // Kept from before the pause so that the release is checked on that same lock.
        PowerManager.WakeLock wakeLock = game.get().mWakeLock;
        game.pause();
        assertFalse(wakeLock.isHeld());
        game.resume();
        assertTrue(game.get().mWakeLock.isHeld());
        // The filter keeps only lines ending with the activity's name, so exactly one pause is
        // expected between the two resumes.
        assertEquals(List.of("onResume [org.cocos2dx.lua.AppActivity]", "onPause [org.cocos2dx.lua.AppActivity]",
                "onResume [org.cocos2dx.lua.AppActivity]"), Start.logged(" [org.cocos2dx.lua.AppActivity]"));
    }

    @Test
    public void gameEventsReachAnalytics() {
        AppActivity.recStartLevel(3);
        AppActivity.recFailLevel(3);
        AppActivity.recFinishLevel(4);
        // The expected log shows pay's first two arguments as decimals and its third as an
        // integer; buy keeps its count as an integer and prints its last value as a decimal.
        AppActivity.recPay(6, 60, 21);
        AppActivity.recBuy("hammer", 2, 30);
        AppActivity.recPlayerLevel(5);
        assertEquals(List.of("startLevel [3]", "failLevel [3]", "finishLevel [4]", "pay [6.0, 60.0, 21]", "buy [hammer, 2, 30.0]",
                "setPlayerLevel [5]"), ShadowLog.getLogsForTag("Umeng").stream().map(item -> item.msg).toList());
    }

    @Test
    public void reviewGameOpensStorePageAndShowErrorToasts() throws Exception {
        AppActivity game = Start.game();
        AppActivity.reviewGame();
        assertEquals("market://details?id=com.ixronia.game.cookie", shadowOf(game).getNextStartedActivity().getDataString());
        // showError is called from a thread other than the main one; the toast appears only after
        // the main looper is idled.
        Thread engine = new Thread(() -> AppActivity.showError("No network"));
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No network", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void debugModeOffWifiWarnsAndOkOpensWifiSettings() throws Exception {
        // Debug mode keeps the screen on and, with no Wi-Fi connection, shows the warning dialog.
        System.setProperty("cocos.debug", "true");
        AppActivity game = Start.game();
        assertNotEquals(0, keepScreenOn(game));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle());
        // Pressing OK must open Wi-Fi settings and finish the activity; the click runs inside
        // Start.exits.
        Start.exits(() -> {
            warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        assertTrue(game.isFinishing());
    }

    @Test
    public void debugModeOnWifiGivesWifiAddress() throws Exception {
        System.setProperty("cocos.debug", "true");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 2, 15}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Start.game();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("10.0.2.15", AppActivity.getLocalIpAddress());
    }

    @Test
    public void shownAdIsReplacedOnceClosed() throws Exception {
        AppActivity game = Start.game();
        AppActivity.displayAd("LevelEnd");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Closing a LevelEnd ad neither finishes the game nor reuses the dialog: the next display
        // shows a new one.
        closeAd(ad);
        assertFalse(ad.isShowing() || game.isFinishing());
        AppActivity.displayAd("LevelEnd");
        assertNotSame(ad, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gameEndsWhenItsAdClosesOrWithoutAd() throws Exception {
        AppActivity game = Start.game();
        AppActivity.displayAd("GameEnd");
        Dialog ad = ShadowDialog.getLatestDialog();
        // Closing the GameEnd ad finishes the game; a second GameEnd request shows no new dialog,
        // as the latest dialog is still the first.
        Start.exits(() -> closeAd(ad));
        assertTrue(game.isFinishing());
        Start.exits(() -> AppActivity.displayAd("GameEnd"));
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerShowsInPopupAndHides() throws Exception {
        Start.game();
        // Hiding before any banner is shown is accepted; showing puts one child view in a popup,
        // and hiding dismisses it and removes the child.
        AppActivity.hideBannerAd();
        AppActivity.showBannerAd();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout banner = (LinearLayout) popup.getContentView();
        assertEquals(1, banner.getChildCount());
        AppActivity.hideBannerAd();
        assertFalse(popup.isShowing());
        assertEquals(0, banner.getChildCount());
    }
}
