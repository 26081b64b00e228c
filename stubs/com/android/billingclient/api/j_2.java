// Stand-in for the Google Play Billing client library (served by no registry here).
// Product details: carries the product id only. Made by d_2.f for each id asked for.
package com.android.billingclient.api;

public final class j_2 {

    private final String productId;

    j_2(String productId) {
        this.productId = productId;
    }

    public String b() {
        return productId;
    }
}
