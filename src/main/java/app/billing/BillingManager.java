/*
 * Connects to a billing client, loads details for the product IDs from
 * PublicKeyProvider.getKeyList(), and keeps a list of purchases whose signatures pass
 * PurchaseVerifier, reporting them to a PurchaseListener. The constructor passes this instance to
 * the client builder and starts a connection. When that connection succeeds, it runs
 * onSetupFinished, then a product-details query, then a purchase query, in that order. Public
 * operations go through runWhenConnected, which runs its task at once or only after a successful
 * reconnect. Queried purchases, purchase history and live updates all pass through handlePurchase
 * into the shared purchases list.
 */
package app.billing;

import android.app.Activity;

import app.playlock.PublicKeyProvider;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p_2;
import com.huawei.agconnect.crash.AGConnectCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Handles "inapp" products only. purchases holds the entries that passed the signature check;
 * a(...) receives purchase updates and b(...) product details, the callbacks this instance is
 * passed for.
 */
public class BillingManager implements n_2, k_2 {

    private final PurchaseListener listener;

    private final Activity activity;

    /**
     * endConnection sets this to null. acknowledgePurchase, processPurchases and
     * queryPurchaseHistory return early when it is null.
     */
    private d_2 billingClient;

    /**
     * Set true only by a code-0 connection result and set false by the connection callback's b().
     * runWhenConnected decides by it whether to reconnect.
     */
    private boolean connected;

    /**
     * Holds Purchase objects with c() == 1 whose signature checked out. This same list object, not
     * a copy, is passed to onPurchasesUpdated.
     */
    private final List purchases = new ArrayList();

    // Response code of the last connection attempt; -2 until one has finished.
    private int billingResponseCode = -2;

    /**
     * The setup runnable runs only if the first connection reports code 0; on any other code the
     * listener never hears onSetupFinished.
     */
    public BillingManager(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;

        // The client must exist before startConnection, which calls billingClient.i without a null
        // check.
        billingClient = d_2.e(activity).b().c(this).a();
        startConnection(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished();
                // Passing this as the listener routes the result to b(h_2, List) below.
                queryProductDetails("inapp", PublicKeyProvider.getKeyList(), BillingManager.this);
                queryPurchases();
            }
        });
    }

    /**
     * Builds parameters from purchase.d() and hands them to billingClient.a with a callback. The
     * task may run later, after a reconnect, so a caller's try block does not cover it.
     */
    private void acknowledgePurchase(final Purchase purchase) {
        if (billingClient == null) return;
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                a_2 acknowledgePurchaseParams =
                        a_2.b()
                                .b(purchase.d())
                                .a();
                billingClient.a(acknowledgePurchaseParams,
                        new b_2() {
                            @Override
                            public void a(h_2 billingResult) {
                                int responseCode = billingResult.b();
                        }
                });
            }
        });
    }

    /**
     * When disconnected, each call starts its own connection. The runnable runs only if that
     * attempt returns code 0; otherwise it is dropped with no retry.
     */
    private void runWhenConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    /**
     * Only entries with c() == 1 are kept, and one that fails the signature check is dropped
     * silently. A kept purchase is appended without a duplicate check, so the same purchase
     * arriving twice without a clear in between appears twice. One not yet flagged by g() is
     * acknowledged.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.c() == 1) {
            // Check whether the signature is correct to verify that the purchase was successful.
            if (!isSignatureValid(purchase.a(), purchase.e()))
                return;

            purchases.add(purchase);
            // Determines whether the purchase has been confirmed.
            if (!purchase.g()) {
                // Confirm purchase.
                try {
                    acknowledgePurchase(purchase);
                } catch (Exception e) {
                    // Only exceptions thrown while scheduling the acknowledgement reach here; they
                    // are recorded as fatal but do not stop the caller.
                    AGConnectCrash.getInstance().recordFatalException(e);
                }
            }
        } else {
            purchase.c();
        }
    }

    /**
     * The listener receives the whole accumulated list, not only newPurchases. If the client was
     * nulled, nothing is added and the listener is not called.
     */
    private void processPurchases(List newPurchases) {
        if (billingClient == null) return;

        for (Purchase purchase : (List<Purchase>) newPurchases) {
            handlePurchase(purchase);
        }
        listener.onPurchasesUpdated(purchases);
    }

    /**
     * handlePurchase passes purchase.a() as the signed data and purchase.e() as the signature.
     */
    private boolean isSignatureValid(String original, String signature) {
        return PurchaseVerifier.verifyPurchase(original, signature);
    }

    @Override
    public void a(h_2 billingResult, List purchases) {
        // Only code 0 with at least one entry is reported, after the same signature check as
        // queried purchases.
        if (billingResult.b() == 0 && purchases.size() > 0) {
            processPurchases(purchases);
        }
    }

    @Override
    public void b(h_2 billingResult, List records) {
        int responseCode = billingResult.b();
        // Code 0 hands the product details on, code 7 queries purchases again, and other codes
        // are ignored.
        if (responseCode == 0) {
            listener.onProductsLoaded(records);
        } else if (responseCode == 7) {
            // Query purchase status.
            queryPurchases();
        }
    }

    /**
     * Ends the client only when billingClient.c() returns true; otherwise the client is kept as
     * is.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.c()) {
            billingClient.b();
            billingClient = null;
        }
    }

    /**
     * Returns -2 before any attempt finishes. Inside the onConnected runnable it still returns the
     * previous code, because startConnection stores the new code only after that runnable returns.
     */
    public int getBillingResponseCode() {
        return billingResponseCode;
    }

    /**
     * Sends one product per flow, shown from the activity given to the constructor.
     */
    public void launchPurchaseFlow(final j_2 productDetails) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                List prodDetailsParamsList = new ArrayList();
                prodDetailsParamsList.add(
                        g_2.b_2.a().b(productDetails).a()
                );

                g_2 billingFlowParams =
                        g_2.a()
                                .b(prodDetailsParamsList)
                                .a();

                billingClient.d(activity, billingFlowParams);
            }
        });
    }

    /**
     * Each id in productIds becomes one entry typed "inapp", in list order. The result goes to
     * productDetailsListener, which the constructor sets to this instance.
     */
    public void queryProductDetails(final String productType,
                                         final List productIds,
                                         final k_2 productDetailsListener) {

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
            List productList = new ArrayList();

            for (String id : (List<String>) productIds) {
                productList.add(
                        o_2.b_2.a()
                                .c("inapp")
                                .b(id)
                                .a()
                );
            }
            o_2 queryProductDetailsParams =
                    o_2.a()
                            .b(productList)
                            .a();

            billingClient.f(queryProductDetailsParams, productDetailsListener);
            }
        });
    }

    public void queryPurchases() {
        // The list is cleared at once, before any connection. If the query then returns a non-zero
        // code, it stays empty and the listener is not called.
        purchases.clear();
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                p_2 queryPurchasesParams = p_2.a().b("inapp").a();
                billingClient.h(
                        queryPurchasesParams,
                        new m_2() {
                            @Override
                            public void a(h_2 billingResult, List purchases) {
                                if (billingResult.b() == 0) {
                                    processPurchases(purchases);
                                }
                        }
                });
            }
        });
    }

    /**
     * Rebuilds a Purchase from each record's a() and c() and sends it through the same state and
     * signature checks. Unlike queryPurchases, the list is cleared only once a code-0 result
     * arrives. Records that fail to parse are logged and skipped, and the listener is still called
     * even if nothing survived.
     */
    public void queryPurchaseHistory() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) return;
                billingClient.g("inapp", new l_2() {
                    @Override
                    public void a(h_2 billingResult,
                                                      List purchaseHistoryRecordList) {
                        if (billingResult.b() == 0
                                && purchaseHistoryRecordList != null) {
                            purchases.clear();
                            for (PurchaseHistoryRecord history :
                                    (List<PurchaseHistoryRecord>) purchaseHistoryRecordList) {
                                try {
                                    Purchase purchase = new Purchase(
                                            history.a(), history.c());
                                    handlePurchase(purchase);
                                } catch (JSONException e) {
                                    AGConnectCrash.getInstance().recordException(e);
                                }
                            }

                            listener.onPurchasesUpdated(purchases);
                        }
                    }
                });
            }
        });
    }

    public void startConnection(final Runnable onConnected) {
        billingClient.i(new f_2() {
            @Override
            public void a(com.android.billingclient.api.h_2 billingResult) {
                // onConnected is never run on a non-zero code, so work queued through
                // runWhenConnected is lost on a failed attempt.
                if (billingResult.b() == 0) {

                    connected = true;

                    if (onConnected != null) {
                        onConnected.run();
                    }
                }
                billingResponseCode = billingResult.b();
            }

            @Override
            public void b() {
                 // After this, the next runWhenConnected call starts a new connection instead of
                 // running at once.
                 connected = false;
            }
        });
    }

    /**
     * Callbacks arrive on whatever thread the billing client calls back on; onPurchasesUpdated
     * receives the live purchases list.
     */
    public interface PurchaseListener {
        public void onProductsLoaded(List productDetails);
        public void onPurchasesUpdated(List purchases);
        public void onSetupFinished();
    }

}
