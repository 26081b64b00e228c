// Stand-in for the Google Play Billing client library (served by no registry here).
// Billing flow params: the product details to buy. The stand-in flow always ends cancelled.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class g_2 {

    final List<b_2> productDetailsParams;

    private g_2(List<b_2> productDetailsParams) {
        this.productDetailsParams = productDetailsParams;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {

        private List<b_2> productDetailsParams = new ArrayList<b_2>();

        public Builder b(List<b_2> productDetailsParams) {
            this.productDetailsParams = new ArrayList<b_2>(productDetailsParams);
            return this;
        }

        public g_2 a() {
            return new g_2(productDetailsParams);
        }
    }

    // Product details params: one product of the flow.
    public static final class b_2 {

        final j_2 productDetails;

        private b_2(j_2 productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {

            private j_2 productDetails;

            public Builder b(j_2 productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public b_2 a() {
                return new b_2(productDetails);
            }
        }
    }
}
