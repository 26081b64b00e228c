/*
 * Checks that PermissionsActivity's card sends the user to the system overlay-permission screen
 * for this package. Once the permission is granted, the activity must move on to pattern setup by
 * itself within a second, without another tap.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    @Test
    public void theCardOpensOverlaySettingsAndAGrantOpensPatternSetup() {
        ShadowSettings.setCanDrawOverlays(false);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();

        activity.findViewById(R.id.enable_permission_overlay_cardview).performClick();
        Intent settings = TestSupport.nextActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // The grant is made by flipping Robolectric's flag, and a second of clock time gives the
        // activity room to notice it.
        TestSupport.idle(1000);
        assertEquals(PlayLockPatternActivity.class.getName(), TestSupport.className(TestSupport.nextActivity()));
    }
}
