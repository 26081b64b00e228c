// Stand-in for the Bugsnag Android notifier's connectivity interface, which a0_2 implements (the
// served notifier's own interface also asks for an unregister call that a0_2 does not have).
package com.bugsnag.android;

interface v_2 {
    /** Starts listening for connectivity changes. */
    void registerForNetworkChanges();

    /** Whether a network is connected or connecting. */
    boolean hasNetworkConnection();

    /** The network type as text ("none", "wifi", "ethernet" or "cellular"). */
    String retrieveNetworkAccessState();
}
