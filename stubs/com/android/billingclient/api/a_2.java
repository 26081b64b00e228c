// Stand-in for the Google Play Billing client library (served by no registry here).
// Acknowledge params: the purchase token to acknowledge.
package com.android.billingclient.api;

public final class a_2 {

    final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {

        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
