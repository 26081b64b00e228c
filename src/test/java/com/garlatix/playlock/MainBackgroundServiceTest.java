/*
 * Runs MainBackgroundService against Robolectric's shadow UsageStatsManager, which supplies the
 * foreground-app events the service checks. setUp clears the apps table and turns manual mode off.
 * Each test builds the service, and tearDown destroys it. The tests cover starting and stopping
 * PlayLockService as a locked app enters and leaves the front, the refresh and mode broadcasts,
 * and a restart with a null intent in manual mode.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import app.playlock.PlayLockPrefs;
import app.playlock2.AppLockStatus;
import app.playlock2.PlayLockDbHelper;

@RunWith(RobolectricTestRunner.class)
public class MainBackgroundServiceTest {
    private static final String GAME = "com.example.game";
    private PlayLockDbHelper db;
    /**
     * Every test must assign this field, because tearDown destroys it without a null check.
     */
    private ServiceController<MainBackgroundService> controller;

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
        db = PlayLockDbHelper.getInstance2(TestSupport.app());
        db.getWritableDatabase().delete("apps", null, null);
        PlayLockPrefs.setManuallyRunPlayLock(TestSupport.app(), false);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Adds an ACTIVITY_RESUMED event at the given time, which is how the service is made to see a
     * package in front.
     */
    private static void bringToFront(String packageName, long atMillis) {
        shadowOf(TestSupport.app().getSystemService(UsageStatsManager.class))
                .addEvent(packageName, atMillis, UsageEvents.Event.ACTIVITY_RESUMED);
    }

    /**
     * Peeks rather than takes the next started service, so repeated polling inside waitUntil does
     * not consume the intent.
     */
    private static boolean lockStarted() {
        Intent started = shadowOf(TestSupport.app()).peekNextStartedService();
        return started != null && PlayLockService.class.getName().equals(TestSupport.className(started));
    }

    @Test
    public void aLockedAppInFrontStartsTheLockAndLeavingItStopsTheLockAndRecordsUsage() throws Exception {
        db.insertApp(new AppLockStatus(GAME, true, false));
        long now = System.currentTimeMillis();
        // The game resumed 1 s ago and another app resumes 1.5 s from now, so the service first
        // sees the game and later sees the switch away.
        bringToFront(GAME, now - 1000);
        bringToFront("com.example.other", now + 1500);
        controller = Robolectric.buildService(MainBackgroundService.class).create().startCommand(0, 1);

        TestSupport.waitUntil(MainBackgroundServiceTest::lockStarted);
        assertEquals(GAME, PlayLockPrefs.getCurrentlyLockedAppPackage(TestSupport.app()));

        // The other app comes to the front; the lock stops after its 6 s grace period.
        TestSupport.waitUntil(() -> shadowOf(TestSupport.app()).getNextStoppedService() != null);
        // The game's usage, as returned by recordUsage, must reach at least 6000 once the lock has
        // stopped.
        TestSupport.waitUntil(() -> db.recordUsage(GAME, 0, false) >= 6000);
    }

    @Test
    public void listRefreshAndModeBroadcastsAreObeyed() throws Exception {
        bringToFront(GAME, System.currentTimeMillis() - 1000);
        controller = Robolectric.buildService(MainBackgroundService.class).create().startCommand(0, 1);
        // The real sleep lets the service's background check run while no app is locked, and
        // idling then runs any posted work, so the absence of a started service means something.
        Thread.sleep(1500);
        TestSupport.idle(0);
        // No locked app exists yet, so the game in front must not start the lock.
        assertNull(TestSupport.nextService());

        db.insertApp(new AppLockStatus(GAME, true, false));
        // The broadcast is limited to this package; after it the service must find the game locked
        // and start the lock.
        TestSupport.app().sendBroadcast(new Intent("com.brink.mainservice.action.refreshappslist").setPackage(TestSupport.app().getPackageName()));
        TestSupport.waitUntil(MainBackgroundServiceTest::lockStarted);

        TestSupport.app().sendBroadcast(new Intent("com.brink.mainservice.action.setlistenforapps")
                .setPackage(TestSupport.app().getPackageName()).putExtra("shouldStopAppChecks", true));
        TestSupport.idle(0);
        // shouldStopAppChecks set to true must leave the executor null and the stopAppChecks flag
        // set.
        assertNull(ReflectionHelpers.getField(controller.get(), "appCheckExecutor"));
        assertTrue(ReflectionHelpers.<Boolean>getField(controller.get(), "stopAppChecks"));
    }

    @Test
    public void aStickyRestartKeepsChecksOffInManualMode() {
        PlayLockPrefs.setManuallyRunPlayLock(TestSupport.app(), true);
        controller = Robolectric.buildService(MainBackgroundService.class).create();
        // A null intent is what a sticky restart delivers; in manual mode this start must not
        // create the check executor.
        controller.get().onStartCommand(null, 0, 1);
        assertNull(ReflectionHelpers.getField(controller.get(), "appCheckExecutor"));
    }
}
