// Stand-in for the Google Play Billing client library (served by no registry here).
// Product details query params: the products (type and id) to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class o_2 {

    final List<b_2> products;

    private o_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {

        private List<b_2> products = new ArrayList<b_2>();

        public Builder b(List<b_2> products) {
            this.products = new ArrayList<b_2>(products);
            return this;
        }

        public o_2 a() {
            return new o_2(products);
        }
    }

    // One product of the query.
    public static final class b_2 {

        final String productType;

        final String productId;

        private b_2(String productType, String productId) {
            this.productType = productType;
            this.productId = productId;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {

            private String productType;

            private String productId;

            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            /**
             * Builds even when the type or id is still null, whereas the Google Play Billing
             * library's product builder throws IllegalArgumentException when either is missing.
             */
            public b_2 a() {
                return new b_2(productType, productId);
            }
        }
    }
}
