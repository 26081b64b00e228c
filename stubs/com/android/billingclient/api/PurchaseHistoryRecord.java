// Stand-in for the Google Play Billing client library (served by no registry here).
// A purchase history entry: original JSON and signature. The stand-in client never creates one.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {

    private final String originalJson;

    private final String signature;

    /**
     * Package-private and does not parse the JSON, unlike the library's public constructor, which
     * parses it and throws JSONException on bad input.
     */
    PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String a() {
        return originalJson;
    }

    public String c() {
        return signature;
    }
}
