// Stand-in for the Google Play Billing client library (served by no registry here).
// Connection listener: a = setup finished, b = disconnected.
package com.android.billingclient.api;

public interface f_2 {

    void a(h_2 billingResult);

    void b();
}
