// Stand-in for the Bugsnag Android notifier (served by no registry here): c(Context) starts the
// notifier by keeping the application context; nothing is sent anywhere.
package com.bugsnag.android;

import android.content.Context;

public final class Bugsnag {

    private static volatile Context appContext;

    private Bugsnag() {
    }

    public static void c(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }
}
