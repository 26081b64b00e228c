// Stand-in for the Bugsnag Android notifier's receiver registration (the served notifier's
// version has none): registers a broadcast receiver for a filter.
package com.bugsnag.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

final class c0_2 {

    private c0_2() {
    }

    /**
     * Registers receiver for filter, with an optional sender permission and handler (null for
     * none and the main thread). The int is not read. On API 33+ the receiver is registered as
     * not exported: it still gets system broadcasts such as CONNECTIVITY_CHANGE, but no other
     * app can send to it.
     */
    static void registerReceiverSafe(Context context, BroadcastReceiver receiver, IntentFilter filter,
            String permission, int unused, Handler handler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, permission, handler,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, permission, handler);
        }
    }
}
