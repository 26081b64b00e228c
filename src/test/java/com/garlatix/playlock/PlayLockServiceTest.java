/*
 * Starts PlayLockService with an intent action and lets the main looper run. The tests then act on
 * the private overlayLayout view, tapping its dismiss button or drawing on its pattern view, and
 * check the locked flag in PlayLockPrefs, the overlay, the proximity listener and the text of
 * notification 7. Prefs are set before the service starts, and setUp makes AsyncTasks run inline
 * so writes finish before the asserts.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.andrognito.patternlockview.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import app.playlock.PlayLockPrefs;

@RunWith(RobolectricTestRunner.class)
public class PlayLockServiceTest {

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
    }

    private static PlayLockService start(String action) {
        // Calls create and then startCommand with flags 0 and start id 1. A null action gives an
        // intent with no action, which the call test uses.
        return Robolectric.buildService(PlayLockService.class, new Intent(action)).create().startCommand(0, 1).get();
    }

    private static PlayLockService lock() {
        PlayLockService service = start("com.brink.playlockservice.action.statusbarlock");
        // idle(0) runs work already posted to the main looper, so the overlay is in place before
        // the test taps.
        TestSupport.idle(0);
        return service;
    }

    private static View overlay(PlayLockService service) {
        // Read by reflection; it is null once the lock is removed, as the first test checks.
        return ReflectionHelpers.getField(service, "overlayLayout");
    }

    /**
     * Each click counts as one tap. With no tap count stored, two taps unlock in the first test.
     */
    private static void tapDismiss(PlayLockService service, int taps) {
        for (int i = 0; i < taps; i++) {
            overlay(service).findViewById(R.id.btn_dismiss_lock).performClick();
        }
    }

    @Test
    public void theNotificationLocksAnOverlayAndTheSetTapsUnlock() {
        SensorManager sensors = TestSupport.app().getSystemService(SensorManager.class);
        // A proximity sensor must exist for the service to register as its listener when the
        // proximity pref is on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        PlayLockPrefs.setProximityScreenOffPlayLock(TestSupport.app(), true);
        PlayLockPrefs.setVibrateOnProximityScreenOff(TestSupport.app(), true);
        PlayLockService service = lock();
        assertTrue(shadowOf(sensors).hasListener(service));
        assertTrue(PlayLockPrefs.isPlayLockLocked(service));
        assertNotNull(overlay(service).getWindowToken());
        NotificationManager notifications = service.getSystemService(NotificationManager.class);
        // "android.text" is the notification's text extra. The summary switches from the unlock
        // text to the lock text when the lock goes.
        assertEquals(service.getString(R.string.service_touch_unlock_phone_summary),
                shadowOf(notifications).getNotification(7).extras.getCharSequence("android.text").toString());

        tapDismiss(service, 1);
        assertTrue(PlayLockPrefs.isPlayLockLocked(service));
        tapDismiss(service, 1);
        assertFalse(PlayLockPrefs.isPlayLockLocked(service));
        assertEquals(null, overlay(service));
        assertFalse("the proximity listener goes with the lock", shadowOf(sensors).hasListener(service));
        assertEquals(service.getString(R.string.service_touch_lock_phone_summary),
                shadowOf(notifications).getNotification(7).extras.getCharSequence("android.text").toString());
    }

    @Test
    public void withAPatternSetOnlyTheRightPatternUnlocks() {
        PlayLockPrefs.setPatternLockString(TestSupport.app(), "258");
        PlayLockService service = lock();
        // With a pattern stored, the taps reveal the pattern view instead of unlocking.
        tapDismiss(service, 2);
        PatternLockView patternView = overlay(service).findViewById(R.id.patternView);
        assertEquals(View.VISIBLE, patternView.getVisibility());
        TestSupport.idle(0);

        // Dots are numbered row by row, so "258" is the right column from top to bottom. The
        // pattern 2-4-6 is wrong and leaves the lock on.
        TestSupport.drawPattern(patternView, 2, 4, 6);
        assertTrue(PlayLockPrefs.isPlayLockLocked(service));
        TestSupport.drawPattern(patternView, 2, 5, 8);
        assertFalse(PlayLockPrefs.isPlayLockLocked(service));

        // A second lock inflates a fresh overlay; the pattern's black background lands on it.
        service.onLockTapped();
        tapDismiss(service, 2);
        View patternLayout = overlay(service).findViewById(R.id.patternViewLayout);
        assertEquals(Color.BLACK, ((ColorDrawable) patternLayout.getBackground()).getColor());
    }

    @Test
    public void tapsMustLandWithinTheWindowAndTheFifthUnlockGoesThroughTheSplash() {
        PlayLockPrefs.setNumberOfTapsToRemovePlayLock(TestSupport.app(), 3);
        PlayLockService service = lock();
        // Two taps, a 1500 ms pause and two more taps leave it locked, so counting restarts after
        // the pause. One more tap makes three within the window and unlocks.
        tapDismiss(service, 2);
        TestSupport.idle(1500);
        tapDismiss(service, 2);
        assertTrue(PlayLockPrefs.isPlayLockLocked(service));
        tapDismiss(service, 1);
        assertFalse(PlayLockPrefs.isPlayLockLocked(service));

        for (int unlock = 2; unlock <= 5; unlock++) {
            // These are unlocks two to five. The fifth goes through PlayLockSplashActivity, and
            // the lock still ends off.
            service.onLockTapped();
            tapDismiss(service, 3);
        }
        assertEquals(PlayLockSplashActivity.class.getName(), TestSupport.className(TestSupport.nextActivity()));
        assertFalse(PlayLockPrefs.isPlayLockLocked(service));
    }

    @Test
    public void anIncomingCallUnlocksWhenSetAndAGrantExists() {
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PlayLockPrefs.setRemoveLockIncomingCall(TestSupport.app(), true);
        PlayLockService service = start(null);
        service.onLockTapped();
        assertTrue(PlayLockPrefs.isPlayLockLocked(service));

        // Ringing is set through the TelephonyManager shadow, and idle(0) delivers the state
        // change to the service.
        shadowOf(service.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        TestSupport.idle(0);
        assertFalse(PlayLockPrefs.isPlayLockLocked(service));
    }
}
