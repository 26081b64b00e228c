// Stand-in for the Google Play Billing client library (served by no registry here).
// Purchases query listener.
package com.android.billingclient.api;

import java.util.List;

public interface m_2 {

    void a(h_2 billingResult, List<Purchase> purchases);
}
