/*
 * Walks through the home screen with usage access off and MainBackgroundService already running.
 * The apps and settings buttons open their activities, and the lock button starts PlayLockService
 * twice. The auto-mode switch turns manual mode off, restarts the background service's checks and,
 * because usage access is missing, opens the usage-access settings.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.playlock.PlayLockPrefs;

@RunWith(RobolectricTestRunner.class)
public class PlayLockActivityTest {

    @Test
    public void homeReachesTheAppsListSettingsLockAndAutoMode() {
        TestSupport.setUsageAccess(false);
        // The background service is started before the activity so that the mode change can be
        // read from its stopAppChecks field.
        ServiceController<MainBackgroundService> background =
                Robolectric.buildService(MainBackgroundService.class).create().startCommand(0, 1);
        PlayLockActivity activity = Robolectric.buildActivity(PlayLockActivity.class).setup().get();

        activity.findViewById(R.id.btn_apps).performClick();
        activity.findViewById(R.id.btn_settings).performClick();
        assertEquals(Arrays.asList(InstalledAppsActivity.class.getName(), PlayLockPreferenceActivity.class.getName()),
                TestSupport.startedActivities());

        activity.findViewById(R.id.btn_lock).performClick();
        // Not running yet: a plain start first, so the service runs its set-up.
        Intent setUp = TestSupport.nextService();
        assertEquals(PlayLockService.class.getName(), TestSupport.className(setUp));
        // A null action marks the plain start, as opposed to the lock request taken next.
        assertNull(setUp.getAction());
        Intent lock = TestSupport.nextService();
        assertEquals(PlayLockService.class.getName(), TestSupport.className(lock));
        assertEquals("com.brink.playlockservice.action.statusbarlock", lock.getAction());

        // Manual mode until switched: the background service's checks are stopped.
        assertEquals(true, ReflectionHelpers.getField(background.get(), "stopAppChecks"));
        ((Switch) activity.findViewById(R.id.switch_auto_mode)).setChecked(true);
        // Pending main-thread work runs before the pref and the flag are read.
        TestSupport.idle(0);
        assertFalse(PlayLockPrefs.isManuallyRunPlayLock(activity));
        assertEquals(false, ReflectionHelpers.getField(background.get(), "stopAppChecks"));
        // Without usage access, its settings open.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, TestSupport.nextActivity().getAction());
        // Destroying the background service at the end keeps it from outliving the test.
        background.destroy();
    }
}
