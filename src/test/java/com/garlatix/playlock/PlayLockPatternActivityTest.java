/*
 * Drives PlayLockPatternActivity by drawing patterns on its PatternLockView through TestSupport. A
 * pattern drawn the same way twice is stored as the string of its cell indices, marks the screen
 * as shown and opens the guide. A two-cell pattern or a different second draw is refused with a
 * prompt, and nothing is stored. Skip and back both leave the pattern empty.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.playlock.PlayLockPrefs;

@RunWith(RobolectricTestRunner.class)
public class PlayLockPatternActivityTest {

    /**
     * Each test opens a fresh activity and runs pending work so that the pattern view is ready for
     * input.
     */
    private PlayLockPatternActivity open() {
        PlayLockPatternActivity activity = Robolectric.buildActivity(PlayLockPatternActivity.class).setup().get();
        TestSupport.idle(0);
        return activity;
    }

    @Test
    public void aPatternDrawnTwiceIsStored() {
        PlayLockPatternActivity activity = open();
        PatternLockView patternView = activity.findViewById(R.id.patternView);

        TestSupport.drawPattern(patternView, 0, 4, 8);
        TestSupport.drawPattern(patternView, 0, 4, 8);

        // Cells 0, 4 and 8 are stored as "048", one digit per cell in drawing order.
        assertEquals("048", PlayLockPrefs.getPatternLockString(activity));
        assertTrue(PlayLockPrefs.isFirstTimePatternActivityShown(activity));
        assertEquals(Collections.singletonList(PlayLockGuideActivity.class.getName()), TestSupport.startedActivities());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShortPatternOrAMismatchIsRefused() {
        PlayLockPatternActivity activity = open();
        PatternLockView patternView = activity.findViewById(R.id.patternView);
        TextView prompt = activity.findViewById(R.id.top_text_view);

        // Two cells are refused as too short, while the three-cell patterns below get past this
        // check.
        TestSupport.drawPattern(patternView, 0, 1);
        assertEquals(activity.getString(R.string.pattern_too_short), prompt.getText().toString());

        TestSupport.drawPattern(patternView, 0, 1, 2);
        // The second draw differs from the first, so the user is asked to redraw and nothing is
        // saved.
        TestSupport.drawPattern(patternView, 0, 3, 6);
        assertEquals(activity.getString(R.string.redraw_your_pattern), prompt.getText().toString());
        assertEquals("", PlayLockPrefs.getPatternLockString(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void skipAndBackStoreNoPattern() {
        PlayLockPatternActivity activity = open();
        // A pattern is stored first so that skipping can be seen to clear it.
        PlayLockPrefs.setPatternLockString(activity, "048");
        activity.findViewById(R.id.btn_skip).performClick();
        assertEquals("", PlayLockPrefs.getPatternLockString(activity));
        assertFalse(PlayLockPrefs.isPatternLockEnabled(activity));
        assertTrue(PlayLockPrefs.isFirstTimePatternActivityShown(activity));

        PlayLockPatternActivity other = open();
        PlayLockPrefs.setPatternLockString(other, "048");
        // onBackPressed is called directly to take the back path without using the skip button.
        other.onBackPressed();
        assertEquals("", PlayLockPrefs.getPatternLockString(other));
    }
}
