// Stand-in for the AppLovin SDK (served by no registry here): stores the privacy flags the app
// sets; nothing reads them, since no ads are requested.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {

    private static volatile boolean doNotSell;
    private static volatile boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }
}
