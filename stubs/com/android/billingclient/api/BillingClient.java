// Stand-in for the Google Play Billing client library (served by no registry here).
// Holds only the response codes the app and this stand-in use.
package com.android.billingclient.api;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }
}
