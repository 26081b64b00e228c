/*
 * Covers InactivityMonitor on its own and through PlayLockService. The first test shortens the
 * timeout to 1 s, advances the clock and sends an outside touch to the monitor's private overlay
 * view, showing that the wait restarts and that stop ends reporting. The other two tests start the
 * lock service in automatic mode with the inactivity timeout enabled. They differ only in the paid
 * setting stored in PlayLockDbHelper: with it the service locks after 10 s, and without it no
 * overlay is created and nothing locks.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.playlock.PlayLockPrefs;
import app.playlock2.PlayLockDbHelper;

@RunWith(RobolectricTestRunner.class)
public class InactivityMonitorTest {
    /**
     * Counts listener calls; each reported period of inactivity adds one.
     */
    private int inactive;

    @Test
    public void noTouchForTheTimeoutReportsInactivityAndATouchRestartsTheWait() {
        InactivityMonitor monitor = new InactivityMonitor(TestSupport.app(), 30000);
        monitor.setListener(() -> inactive++);
        // The constructor's 30000 is replaced before start, so the timings below run on 1000 ms.
        monitor.setTimeout(1000);
        monitor.start();

        TestSupport.idle(1000);
        assertEquals(1, inactive);
        TestSupport.idle(900);
        View overlay = ReflectionHelpers.getField(monitor, "overlayView");
        long now = SystemClock.uptimeMillis();
        // ACTION_OUTSIDE is the event an overlay receives for touches elsewhere on the screen. It
        // arrives 1900 ms in and pushes the next report from 2000 ms to 2900 ms, so 2800 ms still
        // shows one report and 2900 ms shows two.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        TestSupport.idle(900);
        assertEquals(1, inactive);
        TestSupport.idle(100);
        assertEquals(2, inactive);

        monitor.stop();
        // After stop, 2000 ms pass with no further report.
        TestSupport.idle(2000);
        assertEquals(2, inactive);
    }

    @Test
    public void aPaidUsersFreshLockServiceLocksAfterTheSetTime() {
        // Async tasks run inline so that the saveSettingAsync calls take effect before the service
        // starts.
        TestSupport.runAsyncTasksInline();
        PlayLockPrefs.setInactivityTimeoutEnabled(TestSupport.app(), true);
        PlayLockPrefs.setManuallyRunPlayLock(TestSupport.app(), false);
        PlayLockPrefs.setInactivityTimeoutDuration(TestSupport.app(), 10);
        PlayLockDbHelper db = PlayLockDbHelper.getInstance2(TestSupport.app());
        String paidKey = TestSupport.app().getString(R.string.kliuch_platena_versia);
        db.saveSettingAsync(paidKey, 1);
        try {
            PlayLockService service = Robolectric.buildService(PlayLockService.class, new Intent()).create().startCommand(0, 1).get();
            // 9900 ms is just short of the 10 s duration, so the lock must still be off; the next
            // 100 ms reaches it.
            TestSupport.idle(9900);
            assertFalse(PlayLockPrefs.isPlayLockLocked(service));
            TestSupport.idle(100);
            assertTrue(PlayLockPrefs.isPlayLockLocked(service));
        } finally {
            // The finally block resets the paid flag even when an assertion fails.
            db.saveSettingAsync(paidKey, 0);
        }
    }

    @Test
    public void theLockServiceLeavesTheInactivityLockOffWithoutTheProVersion() {
        PlayLockPrefs.setInactivityTimeoutEnabled(TestSupport.app(), true);
        PlayLockPrefs.setManuallyRunPlayLock(TestSupport.app(), false);
        PlayLockPrefs.setInactivityTimeoutDuration(TestSupport.app(), 10);
        PlayLockService service = Robolectric.buildService(PlayLockService.class, new Intent()).create().startCommand(0, 1).get();

        TestSupport.idle(11000);
        // The monitor's overlay view is still null after 11 s, which is 1 s past the point where
        // the paid test locked.
        assertNull(ReflectionHelpers.getField(service.inactivityMonitor, "overlayView"));
        assertFalse(PlayLockPrefs.isPlayLockLocked(service));
    }
}
