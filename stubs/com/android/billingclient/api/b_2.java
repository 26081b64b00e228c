// Stand-in for the Google Play Billing client library (served by no registry here).
// Acknowledge listener.
package com.android.billingclient.api;

public interface b_2 {

    void a(h_2 billingResult);
}
