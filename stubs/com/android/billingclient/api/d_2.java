// Stand-in for the Google Play Billing client library (served by no registry here).
// The billing client. With no Play Store here it answers as an unpaid user: connecting succeeds,
// product details come back for the ids asked for, purchases and history are empty, acknowledge
// answers OK, and a launched purchase flow ends cancelled with no purchase.
// The connection is reported on the main thread after the caller's current work, as the real
// service connection is; the other callbacks run on the caller's thread before the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {

    private final n_2 purchasesUpdatedListener;

    private boolean ready;

    private d_2(n_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    // The context is not needed by the stand-in.
    public static Builder e(Context context) {
        return new Builder();
    }

    public static final class Builder {

        private n_2 purchasesUpdatedListener;

        // Enable pending purchases: nothing to do here.
        public Builder b() {
            return this;
        }

        public Builder c(n_2 purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        /**
         * Builds even with no purchases listener and without pending purchases enabled. The
         * library's build() throws IllegalArgumentException in both cases.
         */
        public d_2 a() {
            return new d_2(purchasesUpdatedListener);
        }
    }

    // Start connection.
    public void i(final f_2 listener) {
        ready = true;
        new Handler(Looper.getMainLooper()).post(
                () -> listener.a(new h_2(BillingClient.BillingResponseCode.OK)));
    }

    // Is ready.
    public boolean c() {
        return ready;
    }

    // End connection.
    public void b() {
        ready = false;
    }

    // Query product details: one j_2 per product asked for.
    public void f(o_2 params, k_2 listener) {
        List<j_2> details = new ArrayList<j_2>();
        for (o_2.b_2 product : params.products) {
            details.add(new j_2(product.productId));
        }
        listener.b(new h_2(BillingClient.BillingResponseCode.OK), details);
    }

    // Query purchases: none.
    public void h(p_2 params, m_2 listener) {
        listener.a(new h_2(BillingClient.BillingResponseCode.OK), new ArrayList<Purchase>());
    }

    // Query purchase history: none.
    public void g(String productType, l_2 listener) {
        listener.a(new h_2(BillingClient.BillingResponseCode.OK),
                new ArrayList<PurchaseHistoryRecord>());
    }

    // Acknowledge purchase.
    public void a(a_2 params, b_2 listener) {
        listener.a(new h_2(BillingClient.BillingResponseCode.OK));
    }

    // Launch billing flow: the user cancels, so no purchase is made.
    public h_2 d(Activity activity, g_2 params) {
        h_2 result = new h_2(BillingClient.BillingResponseCode.USER_CANCELED);
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener.a(result, new ArrayList<Purchase>());
        }
        return result;
    }
}
