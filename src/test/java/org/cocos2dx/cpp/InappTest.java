/*
 * Drives AppActivity's in-app purchase flow against PlayStoreBillingService, a store served in
 * process once bind registers it, and checks what reaches the native game. Each test binds the
 * store with priced products, starts the activity and waits for the price message before buying,
 * because a purchase asked while the inventory query runs is not launched. Launched purchase
 * screens are read back from Robolectric's queue of activities started for a result, and results
 * go in through callOnActivityResult with request code 0, with PurchaseScreen.complete playing the
 * store screen's part.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.android.vending.billing.PurchaseScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InappTest {
    static final String[] P = AppActivity.PRODUCT_IDS;
    /**
     * Matches bind's prices for three products: P[0] costs $1, P[1] $5, P[2] $9, joined by "|" in
     * P's order even though bind adds them in reverse.
     */
    static final String PRICES = "INAPP_PRICE_INFO $1|$5|$9";

    /**
     * JUnit makes a new instance for each test method, so every test starts with a store that has
     * no products or purchases.
     */
    final PlayStoreBillingService s = new PlayStoreBillingService(RuntimeEnvironment.getApplication());

    // Binds the store with the products, added in reverse order of the game's list.
    void bind() {
        // The price is 1 + 4 * i dollars, so i = 2 gives "$9"; adding from the last index tests
        // that the price message follows the game's order, not the store's.
        for (int i = P.length - 1; i >= 0; i--) s.addProduct(P[i], "$" + (1 + 4 * i));
        // Only a bind whose intent has this action and package reaches s; tests that skip bind see
        // no billing service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), s);
    }

    static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    // The purchase screen the game launched (request code 0) for sku P[idx].
    static void assertLaunched(AppActivity a, int idx) {
        // getNextStartedActivityForResult removes the entry it returns, so each assertLaunched
        // consumes one launched screen.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, r.requestCode);
        assertEquals(P[idx], r.intent.getStringExtra("sku"));
    }

    static List<String> inapp() {
        // Keeps only purchase messages from the shared JNIManager log, so a whole sequence can be
        // compared with assertEquals.
        return Native.received().stream().filter(m -> m.startsWith("INAPP") || m.startsWith("PURCHASE")).toList();
    }

    @Test
    public void pricesReachTheGameJoinedInProductOrder() throws Exception {
        bind();
        start();
        assertTrue(Native.awaitMessage(PRICES));
    }

    @Test
    public void productsOwnedAtSetupAreConsumedAndReportedByTheirIndex() throws Exception {
        bind();
        // Each product is bought before the activity starts: getBuyIntent registers the sku as
        // given and complete makes it owned, so the start-up inventory holds P[2] and P[1].
        for (int i : new int[] {2, 1}) {
            s.getBuyIntent(3, "p", P[i], "inapp", null);
            PurchaseScreen.complete(s, P[i]);
        }
        start();
        assertTrue(Native.await(() -> Native.received().containsAll(
                List.of(PRICES, "PURCHASE_CONSUMED 1", "PURCHASE_CONSUMED 2"))));
        assertFalse(Native.received().contains("PURCHASE_CONSUMED 0"));
        // The store's owned list is empty after start, so both purchases were consumed, not only
        // reported.
        assertTrue(s.getPurchases(3, "p", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void purchaseFinishesThenIsConsumed_cancelAndIndexPastTheListReportNothing() throws Exception {
        bind();
        AppActivity a = start();
        assertTrue(Native.awaitMessage(PRICES));

        // P.length is one past the last index, so nothing is launched and no message is sent.
        a._inapp.purchase(P.length);
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        a._inapp.purchase(2);
        assertLaunched(a, 2);
        shadowOf(a).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        // The cancelled flow has ended: a new one starts, and its screen sells the new product.
        a._inapp.purchase(1);
        // The sku is read from the screen actually launched, so a flow still selling P[2] would
        // complete the wrong product and the PURCHASE_CONSUMED 1 check would fail.
        String sku = shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("sku");
        shadowOf(a).callOnActivityResult(0, Activity.RESULT_OK, PurchaseScreen.complete(s, sku));
        assertTrue(Native.awaitMessage("PURCHASE_CONSUMED 1"));
        // The cancelled purchase and the index past the list added no purchase messages.
        assertEquals(List.of(PRICES, "PURCHASE_FINISHED 1", "PURCHASE_CONSUMED 1"), inapp());
    }

    @Test
    public void purchaseWhileTheInventoryQueryRunsIsNotLaunched() throws Exception {
        bind();
        AppActivity a;
        // Holding the store keeps the query waiting in it.
        synchronized (s) {
            a = start();
            a._inapp.purchase(0);
        }
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertTrue(Native.awaitMessage(PRICES));
        a._inapp.purchase(0);
        assertLaunched(a, 0);
    }

    @Test
    public void withoutBillingServiceSetupFailsAndNothingIsReported() throws Exception {
        AppActivity a = start();
        a._inapp.purchase(0);
        // Idling the main looper runs anything the failed setup posted before checking that no
        // screen or message came.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertTrue(inapp().isEmpty());
    }

    @Test
    public void purchaseResultAfterOnDestroyIsDropped() throws Exception {
        bind();
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity a = c.get();
        assertTrue(Native.awaitMessage(PRICES));
        a._inapp.purchase(2);
        assertLaunched(a, 2);
        Intent data = PurchaseScreen.complete(s, P[2]);
        // The activity is destroyed before the purchase result arrives, so the only purchase
        // message left is the price list.
        c.pause().stop().destroy();
        shadowOf(a).callOnActivityResult(0, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(PRICES), inapp());
    }
}
