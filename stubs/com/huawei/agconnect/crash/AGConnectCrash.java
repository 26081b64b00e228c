// Stand-in for the AppGallery Connect Crash SDK (served by no registry here): writes messages
// and exceptions to android.util.Log instead of reporting them.
package com.huawei.agconnect.crash;

import android.util.Log;

public final class AGConnectCrash {

    private static final String TAG = "AGConnectCrash";
    private static final AGConnectCrash INSTANCE = new AGConnectCrash();

    private AGConnectCrash() {
    }

    public static AGConnectCrash getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "exception", throwable);
    }

    public void recordFatalException(Throwable throwable) {
        Log.e(TAG, "fatal exception", throwable);
    }
}
