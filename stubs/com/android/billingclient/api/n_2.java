// Stand-in for the Google Play Billing client library (served by no registry here).
// Purchases updated listener, given to the d_2 builder.
package com.android.billingclient.api;

import java.util.List;

public interface n_2 {

    void a(h_2 billingResult, List<Purchase> purchases);
}
