/*
 * Checks where InitialActivity routes on launch, using Robolectric's overlay-permission switch and
 * the stored prefs. Without overlay permission it starts PermissionsActivity. With it, a first run
 * asks PlayLockPatternActivity for a result with a welcome flag, and a cancelled result clears the
 * pattern, marks the pattern screen as shown and opens the guide. A later launch then goes
 * straight to PlayLockActivity.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import app.playlock.PlayLockPrefs;

@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

    @Test
    public void withoutOverlayPermissionThePermissionsScreenOpens() {
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(InitialActivity.class).setup();
        assertEquals(Collections.singletonList(PermissionsActivity.class.getName()), TestSupport.startedActivities());
    }

    @Test
    public void firstRunAsksForThePatternThenOpensTheGuideAndLaterRunsOpenHome() {
        ShadowSettings.setCanDrawOverlays(true);
        InitialActivity activity = Robolectric.buildActivity(InitialActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlayLockPatternActivity.class.getName(), TestSupport.className(request.intent));
        assertTrue(request.intent.getBooleanExtra("show_welcome", false));
        // Drains the record of started activities, so the next check sees only those started after
        // the result.
        TestSupport.startedActivities();

        // A pattern is stored first so that the cancelled result can be seen to erase it.
        PlayLockPrefs.setPatternLockString(activity, "012");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", PlayLockPrefs.getPatternLockString(activity));
        assertTrue(PlayLockPrefs.isFirstTimePatternActivityShown(activity));
        assertEquals(Collections.singletonList(PlayLockGuideActivity.class.getName()), TestSupport.startedActivities());

        // This second launch relies on the first-run flag that the cancelled result set above.
        Robolectric.buildActivity(InitialActivity.class).setup();
        assertEquals(Collections.singletonList(PlayLockActivity.class.getName()), TestSupport.startedActivities());
    }
}
