/*
 * Drives BillingManager under Robolectric. The listener records each callback as a string, and
 * idling the main looper runs the queued billing work so that the order of the callbacks can be
 * asserted.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.j_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Filled by the listener in the order its callbacks run.
     */
    private final List<String> events = new ArrayList<>();
    private List<j_2> products;

    @Test
    public void connectsListsProductsFindsNoPurchaseAndACancelledFlowBuysNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager manager = new BillingManager(activity, new BillingManager.PurchaseListener() {
            @Override
            public void onProductsLoaded(List productDetails) {
                products = productDetails;
                events.add("products");
            }

            @Override
            public void onPurchasesUpdated(List purchases) {
                events.add("purchases " + purchases.size());
            }

            @Override
            public void onSetupFinished() {
                events.add("setup");
            }
        });
        // Idling runs whatever the manager posted to the main looper before the events are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Setup finishes before the products load, and the purchase query reports an empty list.
        assertEquals(List.of("setup", "products", "purchases 0"), events);
        // 0 is BillingResponseCode.OK in the billing library.
        assertEquals(0, manager.getBillingResponseCode());
        assertEquals("play_lock42pro", products.get(0).b());

        manager.launchPurchaseFlow(products.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Still three events, so the purchase flow ended without another onPurchasesUpdated call.
        assertEquals(3, events.size());
    }
}
