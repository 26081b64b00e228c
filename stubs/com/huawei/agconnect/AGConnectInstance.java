// Stand-in for the AppGallery Connect core SDK (served by no registry here): holds the one
// instance that initialize(Context) creates; nothing connects anywhere.
package com.huawei.agconnect;

import android.content.Context;

public final class AGConnectInstance {

    private static volatile AGConnectInstance instance;

    private final Context context;

    private AGConnectInstance(Context context) {
        this.context = context;
    }

    /** Null until initialize(Context) has been called. */
    public static AGConnectInstance getInstance() {
        return instance;
    }

    /** Creates the instance on the first call; later calls keep the existing one. */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AGConnectInstance(context.getApplicationContext());
        }
    }
}
