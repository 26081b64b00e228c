// Stand-in for the AppLovin SDK (served by no registry here): one shared SDK object whose
// initialisation completes at once and is reported on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private volatile boolean initialized;
    private volatile String mediationProvider;

    private AppLovinSdk() {
    }

    /** One SDK object per process, whatever context is passed. */
    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    /** Marks the SDK initialised, then reports it on the main looper, as the SDK answers later. */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        // isInitialized() turns true at once, before the listener runs. In the SDK it turns true
        // only when initialisation completes.
        getInstance(context).initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }
}
