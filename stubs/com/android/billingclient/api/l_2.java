// Stand-in for the Google Play Billing client library (served by no registry here).
// Purchase history listener.
package com.android.billingclient.api;

import java.util.List;

public interface l_2 {

    void a(h_2 billingResult, List<PurchaseHistoryRecord> records);
}
