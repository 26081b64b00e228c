// Stand-in for the Google Play Billing client library (served by no registry here).
// Purchases query params: the product type.
package com.android.billingclient.api;

public final class p_2 {

    final String productType;

    private p_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {

        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        public p_2 a() {
            return new p_2(productType);
        }
    }
}
