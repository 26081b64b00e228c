// Stand-in for the Google Play Billing client library (served by no registry here).
// A purchase parsed from its JSON (keys purchaseState, purchaseToken, productIds or productId,
// acknowledged) plus its signature. The stand-in client never creates one.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {

    private final String originalJson;

    private final String signature;

    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String a() {
        return originalJson;
    }

    public int c() {
        return json.optInt("purchaseState");
    }

    public String d() {
        return json.optString("purchaseToken");
    }

    public String e() {
        return signature;
    }

    // "productIds" (array) wins; otherwise a single "productId"; otherwise empty.
    public ArrayList<String> f() {
        ArrayList<String> ids = new ArrayList<String>();
        JSONArray array = json.optJSONArray("productIds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        } else if (json.has("productId")) {
            ids.add(json.optString("productId"));
        }
        return ids;
    }

    public boolean g() {
        return json.optBoolean("acknowledged");
    }
}
