/*
 * Robolectric tests of AppActivity's in-app billing: opening the buy screen for each SKU, passing
 * a cancel or failure back to Lua, crediting consumed items, refusing purchases that do not
 * verify, getting through a failed setup and unbinding on destroy. A fake InAppBillingService
 * answers the service calls, and Lua-side effects are read through Start.logged.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import org.cocos2dx.lua.util.IabResult;
import org.cocos2dx.lua.util.Purchase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String COIN_1 = "{\"productId\":\"coin_1\",\"purchaseToken\":\"token-1\"}";
    /**
     * Used as the signature of COIN_1; it does not verify against the app key, so the purchase
     * must be refused.
     */
    private static final String NOT_SIGNED = "bm90IHNpZ25lZA==";

    private static Intent buyScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void buyingOpensBuyScreenWhoseCancelReachesLua() throws Exception {
        AppActivity game = Start.game();
        assertTrue(Start.logged("onsum").isEmpty());
        String[] skus = {"coin_1", "coin_2", "coin_3", "coin_4", "supersale_1", "supersale_2"};
        // Indices 0 to 3 buy diamond packs 1 to 4 and indices 4 and 5 buy super sales 1 and 2;
        // each buy uses request code 10001.
        for (int i = 0; i < skus.length; i++) {
            if (i < 4) {
                AppActivity.buyDiamond(i + 1);
            } else {
                AppActivity.buySuperSale(i - 3);
            }
            assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
            assertEquals(skus[i], buyScreen().getStringExtra("sku"));
        }
        AppActivity.buyDiamond(2);
        // The fake buy screen finishes at once; its result, fed back under 10001, reaches Lua as
        // nativePaySuccess(-1).
        Activity screen = Robolectric.buildActivity(InAppBillingService.BuyScreen.class, buyScreen()).setup().get();
        assertTrue(screen.isFinishing());
        shadowOf(game).callOnActivityResult(10001, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(List.of("nativePaySuccess(-1)"), Start.logged("nativePaySuccess"));
    }

    @Test
    public void purchaseThatDoesNotVerifyIsNeitherConsumedNorCredited() throws Exception {
        InAppBillingService store = Start.host();
        AppActivity game = Start.launch(new Intent()).get();
        store.hold(COIN_1, NOT_SIGNED);
        AppActivity.buyDiamond(1);
        // The returned data carries the unverifiable signature, so handleActivityResult reports
        // verification failure and Lua gets -1.
        shadowOf(game).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", COIN_1).putExtra("INAPP_DATA_SIGNATURE", NOT_SIGNED));
        // A relaunch queries the inventory again; the held purchase is dropped there as well, so
        // nothing is consumed and the store still lists it.
        Start.launch(new Intent());
        assertEquals(List.of("nativePaySuccess(-1)"), Start.logged("nativePaySuccess"));
        assertTrue(Start.logged("onsum").isEmpty());
        assertEquals(List.of(COIN_1), store.getPurchases(3, "com.ixronia.game.cookie", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
    }

    @Test
    public void failedSetupComplainsAndGameGoesOn() {
        // Launching without Start.host leaves billing unavailable, so setup fails with an alert,
        // yet a buy still answers Lua with -1.
        Start.installCertificate();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(alert().contains("Problem setting up in-app billing"));
        AppActivity.buyDiamond(1);
        assertEquals(List.of("nativePaySuccess(-1)"), Start.logged("nativePaySuccess"));
    }

    @Test
    public void consumedItemsAreCreditedAndUnknownOrFailedOnesAlert() throws Exception {
        AppActivity game = Start.game();
        for (String sku : new String[] {"coin_1", "coin_2", "coin_3", "coin_4", "supersale_1", "supersale_2"}) {
            // Calls the consume listener directly with successful results. Example: coin_3 gives
            // nativePaySuccess(3) and pay [10.0, 135.0, 21], while the super sales map to 7 and 8
            // with 0.0 as their second pay value.
            game.mConsumeFinishedListener.onConsumeFinished(new Purchase("{\"productId\":\"" + sku + "\"}"), new IabResult(0, "consumed"));
        }
        assertEquals(List.of("nativePaySuccess(1)", "nativePaySuccess(2)", "nativePaySuccess(3)", "nativePaySuccess(4)",
                "nativePaySuccess(7)", "nativePaySuccess(8)"), Start.logged("nativePaySuccess"));
        assertEquals(List.of("pay [1.0, 10.0, 21]", "pay [5.0, 55.0, 21]", "pay [10.0, 135.0, 21]", "pay [30.0, 500.0, 21]",
                "pay [1.0, 0.0, 21]", "pay [3.0, 0.0, 21]"), Start.logged("pay ["));
        // An unknown SKU is not credited and raises an alert instead.
        game.mConsumeFinishedListener.onConsumeFinished(new Purchase("{\"productId\":\"coin_9\"}"), new IabResult(0, "consumed"));
        assertEquals("Error,purchaseed unknown item", alert());
        // Consuming a purchase the store does not hold fails; the alert appears and the credit
        // count stays at 6.
        game.mHelper.consumeAsync(new Purchase(COIN_1), game.mConsumeFinishedListener);
        Start.await("Error while consuming");
        assertTrue(alert().startsWith("Error: Error while consuming"));
        assertEquals(6, Start.logged("nativePaySuccess").size());
    }

    @Test
    public void destroyUnbindsBillingService() throws Exception {
        Start.host();
        ActivityController<AppActivity> game = Start.launch(new Intent());
        // Destroy must drop mHelper and unbind exactly one service connection.
        game.destroy();
        assertNull(game.get().mHelper);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
