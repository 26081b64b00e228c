// Stand-in for the Google Play Billing client library (served by no registry here).
// Product details listener.
package com.android.billingclient.api;

import java.util.List;

public interface k_2 {

    void b(h_2 billingResult, List<j_2> productDetails);
}
