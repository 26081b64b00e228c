// Stand-in for the Bugsnag Android notifier (served by no registry here): the connectivity
// watcher a0_2 implements.
package com.bugsnag.android;

interface v_2 {
    /** Starts listening for connectivity changes. */
    void a();

    /** Whether a network is connected or connecting. */
    boolean b();

    /** The network type as text ("none", "wifi", "ethernet" or "cellular"). */
    String c();
}
