/*
 * Checks PlayLockGuideActivity's start-up and its Next button under different permission states.
 * With overlay permission and notifications granted, opening the guide starts PlayLockService, the
 * animation's progress picks the title text, and Next opens home and finishes. With usage access
 * but no overlay permission, it starts MainBackgroundService instead. Next first requests the
 * notification permission and, once that is granted, shows a dialog whose OK opens overlay
 * settings. The last test makes the SDK look like API 32, so that disabled notifications do not
 * block the overlay step.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import dialog.DialogBuilder;

@RunWith(RobolectricTestRunner.class)
public class PlayLockGuideActivityTest {

    @Test
    public void theGuideAnimatesStartsTheLockServiceAndNextOpensHome() {
        ShadowSettings.setCanDrawOverlays(true);
        TestSupport.setUsageAccess(false);
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PlayLockGuideActivity activity = Robolectric.buildActivity(PlayLockGuideActivity.class).setup().get();
        assertEquals(PlayLockService.class.getName(), TestSupport.className(TestSupport.nextService()));

        // Robolectric's window stays hidden, so Lottie holds the frames back: the test moves the
        // animation to 20 % and the guide's poller shows that band's text.
        LottieAnimationView animation = activity.findViewById(R.id.ani_view);
        animation.setProgress(0.2f);
        TestSupport.idle(250);
        assertEquals(activity.getString(R.string.guide_title_how_to_enable),
                ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(Collections.singletonList(PlayLockActivity.class.getName()), TestSupport.startedActivities());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPermissionsAreAskedForAndUsageAccessStartsTheBackgroundService() {
        TestSupport.setUsageAccess(true);
        ShadowSettings.setCanDrawOverlays(false);
        PlayLockGuideActivity activity = Robolectric.buildActivity(PlayLockGuideActivity.class).setup().get();
        assertEquals(MainBackgroundService.class.getName(), TestSupport.className(TestSupport.nextService()));

        activity.findViewById(R.id.btn_next).performClick();
        // Notifications are not granted in this test, so the first Next asks for
        // POST_NOTIFICATIONS instead of showing the overlay step.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With notifications granted, the same button moves on to the overlay step.
        activity.findViewById(R.id.btn_next).performClick();
        Dialog overlayDialog = ShadowDialog.getLatestDialog();
        assertTrue(overlayDialog instanceof DialogBuilder && overlayDialog.isShowing());
        // The dialog's OK button is found by its text on the decor view.
        TestSupport.clickButton(overlayDialog.getWindow().getDecorView(), activity.getString(R.string.dialog_main_ok));
        // The overlay settings screen is started for a result and addressed to this package's URI.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void belowApi33NotificationsTurnedOffStillLeadToTheOverlayStep() {
        ShadowSettings.setCanDrawOverlays(false);
        PlayLockGuideActivity activity = Robolectric.buildActivity(PlayLockGuideActivity.class).setup().get();
        // Notifications are turned off only after the activity is set up, so only the Next tap
        // sees them disabled.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is patched only around the click so that the API 32 branch runs; the finally
        // block restores it even if the click throws, keeping other tests on the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            activity.findViewById(R.id.btn_next).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Reaching the overlay dialog shows that disabled notifications did not stop the flow
        // below API 33.
        Dialog overlayDialog = ShadowDialog.getLatestDialog();
        assertTrue(overlayDialog instanceof DialogBuilder && overlayDialog.isShowing());
    }
}
