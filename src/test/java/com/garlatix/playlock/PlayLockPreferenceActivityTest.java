/*
 * Drives the preference screen as a user would and checks what the activity writes and starts.
 * open() builds a fresh, set-up activity with AsyncTasks run inline, and find() resolves a
 * preference by its key string. change() hands a value straight to the activity's
 * onPreferenceChange, so whatever lands in PlayLockPrefs was written by the activity and not by
 * the preference widget. The tests then read PlayLockPrefs, the started-intent queues, the latest
 * dialog and preference summaries.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import app.playlock.PlayLockPrefs;
import app.playlock2.PlayLockDbHelper;
import consent.ConsentDialog;
import dialog.DialogBuilder;

@RunWith(RobolectricTestRunner.class)
public class PlayLockPreferenceActivityTest {

    private PlayLockPreferenceActivity open() {
        // This must come before setup, so that any AsyncTask the activity starts while being
        // created runs on this thread and is done before get() returns.
        TestSupport.runAsyncTasksInline();
        return Robolectric.buildActivity(PlayLockPreferenceActivity.class).setup().get();
    }

    private static Preference find(PlayLockPreferenceActivity activity, int key) {
        return activity.findPreference(activity.getString(key));
    }

    /**
     * The returned boolean is dropped here; the third test calls onPreferenceChange directly where
     * the answer matters.
     */
    private static void change(PlayLockPreferenceActivity activity, int key, Object value) {
        activity.onPreferenceChange(find(activity, key), value);
    }

    @Test
    public void preferencesStoreTheirValuesAndUpdateTheRunningLockService() {
        PlayLockPreferenceActivity activity = open();
        // Nothing stored: the lock has no timed unlock, and the summary says so.
        assertEquals("No limit", find(activity, R.string.key_lock_duration_play_lock).getSummary().toString());
        // Makes ActivityManager list PlayLockService as running, the state in which the test
        // expects the activity to send the service an update after the changes below.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, PlayLockService.class);
        shadowOf(activity.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        // Values come in the types the widgets would give: strings for the list entries, a Boolean
        // for the switch and an Integer for the size bar. The string "3" is read back as the int
        // 3.
        change(activity, R.string.key_number_of_taps_to_remove_play_lock, "3");
        change(activity, R.string.key_lock_duration_play_lock, "30");
        change(activity, R.string.key_dim_screen_when_locked, false);
        change(activity, R.string.key_floating_lock_size_play_lock, 70);
        assertEquals(3, PlayLockPrefs.getNumberOfTapsToRemovePlayLock(activity));
        assertEquals(30, PlayLockPrefs.getLockDurationPlayLock(activity));
        assertFalse(PlayLockPrefs.isDimScreenWhenLocked(activity));
        assertEquals(70, PlayLockPrefs.getFloatingLockSize(activity));
        // Only one service intent is taken off the queue, and it must carry the resize action and
        // target PlayLockService.
        Intent update = TestSupport.nextService();
        assertEquals("com.brink.playlockservice.action.resizestartbutton", update.getAction());
        assertEquals(PlayLockService.class.getName(), TestSupport.className(update));
        // After "30" the summary is the second entry of lock_duration_entries instead of "No
        // limit", so summaries follow changes made through the listener.
        assertEquals(activity.getResources().getStringArray(R.array.lock_duration_entries)[1],
                find(activity, R.string.key_lock_duration_play_lock).getSummary().toString());
    }

    @Test
    public void patternIncomingCallScreenOnConsentAndLinksDoTheirPart() {
        PlayLockPreferenceActivity activity = open();
        change(activity, R.string.key_is_pattern_lock_enabled, true);
        // Turning the pattern lock on opens PlayLockPatternActivity for a result, and the pref
        // reads true only after RESULT_OK is delivered back.
        ShadowActivity.IntentForResult pattern = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlayLockPatternActivity.class.getName(), TestSupport.className(pattern.intent));
        shadowOf(activity).receiveResult(pattern.intent, Activity.RESULT_OK, null);
        assertTrue(PlayLockPrefs.isPatternLockEnabled(activity));

        change(activity, R.string.key_remove_lock_incoming_call, true);
        // Only the permission request is checked here, not a stored value.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        change(activity, R.string.key_is_screen_on_when_locked, true);
        assertTrue(PlayLockPrefs.isScreenOnWhenLocked(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // GDPR is set on before the click, the state in which the test expects a ConsentDialog.
        PlayLockPrefs.setGdpr(activity, true);
        Preference consent = find(activity, R.string.change_consent);
        consent.getOnPreferenceClickListener().onPreferenceClick(consent);
        Dialog consentDialog = ShadowDialog.getLatestDialog();
        assertTrue(consentDialog instanceof ConsentDialog);
        // Choosing non-personalised ads stores 1 under key_ads_non_personalized in
        // PlayLockDbHelper's settings and closes the dialog.
        TestSupport.clickButton(consentDialog.getWindow().getDecorView(), "Non-personalised ads");
        assertEquals(1, PlayLockDbHelper.getInstance2(activity).getSettingInt(activity.getString(R.string.key_ads_non_personalized)));
        assertFalse(consentDialog.isShowing());

        Preference privacy = find(activity, R.string.privacy_policy);
        privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
        assertEquals(Intent.ACTION_VIEW, TestSupport.nextActivity().getAction());
    }

    @Test
    public void inactivityLockStaysBehindAutoModeAndThePurchase() {
        PlayLockPreferenceActivity activity = open();
        Preference inactivity = find(activity, R.string.key_is_inactivity_timeout_enabled_play_lock);

        // The change is refused with default prefs and still refused once manual mode is off. The
        // pref stays false, and a DialogBuilder dialog is shown instead.
        assertFalse(activity.onPreferenceChange(inactivity, true));
        PlayLockPrefs.setManuallyRunPlayLock(activity, false);
        assertFalse(activity.onPreferenceChange(inactivity, true));
        assertFalse(PlayLockPrefs.isInactivityTimeoutEnabled(activity));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogBuilder);

        // The billing stand-in lists the products but finds no purchase, so pro stays off.
        TestSupport.idle(0);
        // purchases is private, so it is read by reflection, and renaming the field makes getField
        // fail.
        List<?> products = ReflectionHelpers.getField(activity, "purchases");
        assertEquals(2, products.size());
        assertFalse(activity.isPro);
    }
}
