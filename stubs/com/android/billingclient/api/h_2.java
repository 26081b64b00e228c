// Stand-in for the Google Play Billing client library (served by no registry here).
// Billing result: carries the response code only.
package com.android.billingclient.api;

public final class h_2 {

    private final int responseCode;

    h_2(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }
}
