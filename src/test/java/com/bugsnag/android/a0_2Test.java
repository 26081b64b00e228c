/*
 * Drives a0_2 against Robolectric's shadow ConnectivityManager. setUp builds it with the
 * application context, the manager and a callback that records each report as "connected state" in
 * reports. One test swaps the active network and reads back the type string and the connection
 * flag. The other registers for connectivity broadcasts and checks that the first broadcast
 * produces no report while the second one does.
 */
package com.bugsnag.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class a0_2Test {
    private Context context;
    private ShadowConnectivityManager shadowManager;
    private a0_2 watcher;
    /**
     * Each callback call appends one string such as "true wifi", so the list's order is the order
     * in which reports arrived.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        shadowManager = shadowOf(manager);
        watcher = new a0_2(context, manager, (connected, state) -> reports.add(connected + " " + state));
    }

    /**
     * Installs a fake active network of the given type; the detailed state is always CONNECTED and
     * availability always true, so only the type and the coarse state vary between calls.
     */
    private void activeNetwork(int type, NetworkInfo.State state) {
        shadowManager.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, state));
    }

    @Test
    public void reportsTheActiveNetworkType() {
        shadowManager.setActiveNetworkInfo(null);
        assertEquals("none", watcher.retrieveNetworkAccessState());
        assertFalse(watcher.hasNetworkConnection());

        activeNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertEquals("wifi", watcher.retrieveNetworkAccessState());
        activeNetwork(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED);
        assertEquals("ethernet", watcher.retrieveNetworkAccessState());
        // The mobile network is only CONNECTING here, yet the assertion below still expects
        // hasNetworkConnection to return true.
        activeNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
        assertEquals("cellular", watcher.retrieveNetworkAccessState());
        assertTrue("connecting counts as connected", watcher.hasNetworkConnection());
    }

    @Test
    public void receiverSkipsTheFirstBroadcastOnly() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        watcher.registerForNetworkChanges();

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it has to be idled before the receiver's
        // effect can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reports.isEmpty());

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the second broadcast produced a report, and it carries the wifi network installed
        // before registering.
        assertEquals(List.of("true wifi"), reports);
    }
}
