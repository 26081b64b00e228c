/*
 * Shows the floating lock button with a saved position, size and icon type, then checks the window
 * placement, button size, alpha and drawable. It then checks that a tap, a drag and a drop on the
 * trash area each have their own effect. Touch events go straight to the root view of the floating
 * window, so the controller's touch handling runs without a real window manager. The listener
 * records "lock" and "hide" into calls, and the test drains that list in order.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.playlock.PlayLockHelpers;
import app.playlock.PlayLockPrefs;

@RunWith(RobolectricTestRunner.class)
public class FloatingLockControllerTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds one MotionEvent whose down time and event time are both now, with coordinates
     * relative to the view and no meta state.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the floating window by (dx, dy) pixels on the screen and releases it. */
    private static void drag(View view, int dx, int dy) {
        // All three events start from the same (10, 10) point, so the movement the controller sees
        // is exactly (dx, dy).
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy);
        touch(view, MotionEvent.ACTION_UP, 10 + dx, 10 + dy);
    }

    @Test
    public void theButtonShowsAsSavedLocksOnATapSavesADragAndHidesOnTheTrash() {
        PlayLockPrefs.setFloatingLockPositionX(TestSupport.app(), 40);
        PlayLockPrefs.setFloatingLockPositionY(TestSupport.app(), 200);
        PlayLockPrefs.setFloatingLockSize(TestSupport.app(), 60);
        PlayLockPrefs.setTypeOfIconForFloatingLock(TestSupport.app(), 2);
        FloatingLockController controller = new FloatingLockController(TestSupport.app(), new FloatingLockController.FloatingLockListener() {
            @Override
            public void onHideRequested() {
                calls.add("hide");
            }

            @Override
            public void onLockTapped() {
                calls.add("lock");
            }
        });
        controller.show();
        TestSupport.idle(0);

        View window = controller.lockButton.getRootView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(40, params.x);
        assertEquals(200, params.y);
        assertEquals(PlayLockHelpers.dpToPx(60, TestSupport.app()), controller.lockButton.getLayoutParams().width);
        assertEquals(0.65f, controller.lockButton.getAlpha(), 0.001f);
        assertEquals(R.drawable.lock_button_pl, shadowOf(controller.lockButton.getDrawable()).getCreatedFromResId());

        // A down followed by an up at the same point is a tap and must reach onLockTapped.
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_UP, 10, 10);
        assertEquals("lock", calls.remove(0));

        drag(window, 50, -30);
        // Saved X grows by dx while saved Y shrinks by dy: 40 + 50 = 90 and 200 - (-30) = 230, so
        // the stored Y runs opposite to the screen's Y direction.
        assertEquals(90, PlayLockPrefs.getFloatingLockPositionX(TestSupport.app()));
        assertEquals(230, PlayLockPrefs.getFloatingLockPositionY(TestSupport.app()));

        int screenWidth = TestSupport.app().getResources().getDisplayMetrics().widthPixels;
        int trashCentreFromBottom = PlayLockHelpers.dpToPx(64, TestSupport.app());
        // dx moves the window's left edge to (screenWidth - width) / 2, which centres it
        // horizontally. dy uses the bottom-measured Y shown above to bring the window's centre to
        // 64 dp above the bottom of the screen.
        drag(window, (screenWidth - window.getWidth()) / 2 - params.x, params.y + window.getHeight() / 2 - trashCentreFromBottom);
        assertEquals("hide", calls.remove(0));
        // Dropping on the trash reports hide and nothing else; no extra lock tap or other call is
        // left over.
        assertTrue(calls.isEmpty());
    }
}
