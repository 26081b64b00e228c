/*
 * Checks the application's start-up work as it stands after Robolectric creates it: notification
 * channel groups and channels, the AGConnectConfig defaults, and the default uncaught exception
 * handler. The first test expects a crash to clear the locked flag. The second installs its own
 * handler, runs onCreate again and expects a crash to still reach that handler. It then restores
 * the original handler so that other tests are unaffected.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;

import com.huawei.agconnect.remoteconfig.AGConnectConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.playlock.NotificationChannels;
import app.playlock.PlayLockPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startCreatesChannelsAppliesDefaultsAndClearsTheLockOnACrash() {
        Application app = TestSupport.app();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannelGroup(NotificationChannels.playLockGroupId));
        assertNotNull(manager.getNotificationChannelGroup(NotificationChannels.mainServiceGroupId));
        // The main service channel must belong to the main service group and the lock channel to
        // the lock group; the notification channel is only checked to exist.
        assertEquals(NotificationChannels.mainServiceGroupId,
                manager.getNotificationChannel(NotificationChannels.PLAYLOCK_MAIN_SERVICE_CHANNEL_ID).getGroup());
        assertEquals(NotificationChannels.playLockGroupId,
                manager.getNotificationChannel(NotificationChannels.PLAYLOCK_SERVICE_CHANNEL_ID).getGroup());
        assertNotNull(manager.getNotificationChannel(NotificationChannels.PLAYLOCK_NOTIFICATION_SERVICE_CHANNEL_ID));

        AGConnectConfig config = AGConnectConfig.getInstance();
        // Five free unlocks and help text in the top card are the values the config is expected to
        // return after start-up.
        assertEquals(5, config.getValueAsLong(app.getString(R.string.key_default_free_unlocks_count)));
        assertTrue(config.getValueAsBoolean(app.getString(R.string.key_default_top_cardview_is_helptext)));

        PlayLockPrefs.setPlayLockLocked(app, true);
        // The handler is called directly, so the test thread keeps running and can check the flag
        // afterwards.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        assertFalse(PlayLockPrefs.isPlayLockLocked(app));
    }

    @Test
    public void aCrashStillReachesTheHandlerThatWasThereBefore() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reported = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.add(e));
            // onCreate runs again after the test's handler is set, so the app's handler has to
            // wrap this one and pass the crash on.
            TestSupport.app().onCreate();
            IllegalStateException crash = new IllegalStateException();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), reported);
        } finally {
            // Restoring the saved handler keeps this wrapped chain from leaking into later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
