/*
 * Holds the app's persistent settings, mostly as static getter and setter pairs over one
 * SharedPreferences file named "playlockprefs". Most keys come from string resources, resolved on
 * every call, so a getter and its setter share a value only because they use the same R.string id.
 * A smaller group of integer settings lives in PlayLockDbHelper instead: those are read with
 * getSettingInt, written with saveSettingAsync, and mapped to a built-in default when the stored
 * number falls below a threshold. Several "is…" getters use a second preference, itself defaulted,
 * as their fallback, so each of those values is resolved in two steps.
 */
package app.playlock;

import android.content.Context;
import android.content.SharedPreferences;

import app.playlock2.PlayLockDbHelper;
import com.garlatix.playlock.R;

/**
 * Declared abstract and holds only static members, so callers use it through the class name and
 * never keep an instance or any state of their own here.
 */
public abstract class PlayLockPrefs {
    /**
     * Every accessor in the class goes through this method, so all preference-backed values share
     * one file. With MODE_MULTI_PROCESS the framework checks the file on disk for changes whenever
     * it is fetched again, so a value written in another process can be seen by the next call
     * here.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("playlockprefs", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns true until setFirstTimeAppRun stores false under the same resource key.
     */
    public static boolean isFirstTimeAppRun(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_first_time_app_run), true);
    }

    public static boolean isRateUsOptionSelected(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_rate_us_option_selected_dialog), false);
    }

    /**
     * The key id is spelled key_is_firsttime_outube_locked, and setFirstTimeYoutubeLocked uses
     * that same id, so the two stay paired. Returns true while the key is unset.
     */
    public static boolean isFirstTimeYoutubeLocked(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_firsttime_outube_locked), true);
    }

    /**
     * Serves as the fallback for isProximityScreenOffPlayLock. It is true while unset and can be
     * changed through setDefaultProximityScreenOff.
     */
    public static boolean isDefaultProximityScreenOff(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_default_proximity_screen_off_play_lock), true);
    }

    public static boolean isRateUsOptionNeverSelected(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_rate_us_option_never_selected_dialog), false);
    }

    /**
     * Uses the literal key "gdpr" rather than a resource string, and isGdpr reads that same
     * literal. A null Boolean argument throws NullPointerException when putBoolean unboxes it. The
     * same holds for every setter here that takes a Boolean.
     */
    public static void setGdpr(Context context, Boolean value) {
        PlayLockPrefs.getPrefs(context).edit().putBoolean
                ("gdpr", value).apply();
    }

    /**
     * Reads the free-unlock count from the settings store obtained with
     * PlayLockDbHelper.getInstance2(context). Any stored value below 1 is replaced by the fixed
     * default.
     */
    public static int getDefaultFreeUnlocksCount(Context context, PlayLockDbHelper playLockDb) {
        int defaultFreeUnlocks = PlayLockDbHelper.getInstance2(context).getSettingInt
                (context.getResources().getString(R.string.key_default_free_unlocks_count));

        // The threshold 1 means zero and negative values fall back too. For example, a stored 0
        // returns 5, and a stored 3 returns 3.
        if (defaultFreeUnlocks < 1) {
            defaultFreeUnlocks = 5; // default value
        }

        return defaultFreeUnlocks;
    }

    /**
     * Returns true while unset, so the pattern lock counts as enabled until
     * setPatternLockEnabled(false) is called.
     */
    public static boolean isPatternLockEnabled(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_pattern_lock_enabled), true);
    }

    public static boolean isRateUsMaybeLaterSelected(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_rate_us_maybe_later_selected_dialog), false);
    }

    /**
     * Writes the same key that isRateUsMaybeLaterSelected reads, which returns false while the key
     * is unset.
     */
    public static void setRateUsMaybeLaterSelected(Context context, Boolean value) {
        PlayLockPrefs.getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_rate_us_maybe_later_selected_dialog), value).apply();
    }

    /**
     * Returns 4 when no initial version code has been stored by setInitialVersionCode.
     */
    public static int getInitialVersionCode(Context context) {
        return getPrefs(context).getInt(context.getResources().getString
                (R.string.key_initial_version_code), 4);
    }

    /**
     * Unlike getDefaultFreeUnlocksCount, this reads from the helper passed in. The database value
     * takes priority, and the preferences file is consulted only when that value is below 1.
     */
    public static int getNumberOfUnlocks(Context context, PlayLockDbHelper playLockDb) {
        int numberOfUnlocks = playLockDb.getSettingInt
                (context.getResources().getString(R.string.key_number_of_unlocks));

        // A different preference key is used as the fallback. For example, a database value of 0
        // with 3 stored under the fingerprint key returns 3. A database value of 7 returns 7 and
        // never reads the preference. If both are empty, the result is 0.
        if (numberOfUnlocks < 1) {
            // fall back to the value kept in shared preferences
            numberOfUnlocks = getPrefs(context).getInt(context.getResources().getString
                    (R.string.key_number_of_times_fingerprint_unlocked_playlock), 0);
        }

        return numberOfUnlocks;
    }

    /**
     * Returns 65 while unset. The matching setter uses commit, so a stored value is on disk before
     * setOpacityOfFloatingLockIcon returns.
     */
    public static int getOpacityOfFloatingLockIcon(Context context) {
        return getPrefs(context).getInt(context.getResources().getString
                (R.string.key_opacity_of_floating_lock_icon), 65);
    }

    public static int getFirstTimeDoubleTapUnlockCount(Context context) {
        return getPrefs(context).getInt(context.getResources().getString
                (R.string.key_is_first_time_double_tap_unlock_count), 0);
    }

    /**
     * Paired with setCurrentlyLockedAppPackage, which writes synchronously with commit.
     */
    public static String getCurrentlyLockedAppPackage(Context context) {
        return getPrefs(context).getString(context.getResources().getString
                (R.string.key_currently_locked_app_package), "");
    }

    public static int getTypeOfIconForFloatingLock(Context context) {
        return getPrefs(context).getInt(context.getResources().getString
                (R.string.key_type_of_icon_for_floating_lock), 1);
    }

    /**
     * Reads the key that setPatternLockString writes. The string is returned exactly as stored,
     * with no decoding.
     */
    public static String getPatternLockString(Context context) {
        return getPrefs(context).getString(context.getResources().getString
                (R.string.key_string_of_pattern_lock_play_lock), "");
    }

    public static void setPatternLockString(Context context, String value) {
        getPrefs(context).edit().putString(context.getResources().getString
                (R.string.key_string_of_pattern_lock_play_lock), value).apply();
    }

    public static boolean isManuallyRunPlayLock(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_manually_run_play_lock), true);
    }

    /**
     * Uses commit, not apply. The write reaches disk before the method returns, which matters to
     * another process re-reading the file through MODE_MULTI_PROCESS. The boolean result of commit
     * is discarded.
     */
    public static void setManuallyRunPlayLock(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_manually_run_play_lock), value).commit();
    }

    public static boolean isMainDialogDoNotShowAgain(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_main_dialog_do_not_show_again2), false);
    }

    /**
     * Resolves in two steps: the stored value if present, otherwise isDefaultProximityScreenOff,
     * which is itself true while unset. For example, with neither key set the result is true.
     * After setDefaultProximityScreenOff(false) alone, it is false. Any value saved with
     * setProximityScreenOffPlayLock overrides both.
     */
    public static boolean isProximityScreenOffPlayLock(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_proximity_screen_off_play_lock), isDefaultProximityScreenOff(context));
    }

    public static boolean isInactivityTimeoutEnabled(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_inactivity_timeout_enabled_play_lock), false);
    }

    public static void setInactivityTimeoutEnabled(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_inactivity_timeout_enabled_play_lock), value).apply();
    }

    /**
     * Returns 2 while unset. setNumberOfTapsToRemovePlayLock writes the same key.
     */
    public static int getNumberOfTapsToRemovePlayLock(Context context) {
        return getPrefs(context).getInt(context.getResources().getString(
                R.string.key_number_of_taps_to_remove_play_lock), 2);
    }

    public static boolean isDeviceWithSoftKeys(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_device_with_soft_keys), true);
    }

    /**
     * Uses the resource id show_important_msg, which has no key_ prefix. setShowImportantMsg
     * writes that same id.
     */
    public static boolean isShowImportantMsg(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString(
                R.string.show_important_msg), false);
    }

    public static boolean isFirstRunInstalledAppsInstructions(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_first_run_installed_apps_instructions), true);
    }

    public static int getVersionImportantMsg(Context context) {
        return getPrefs(context).getInt(context.getResources().getString(
                R.string.version_important_msg), 0);
    }

    /**
     * Written with commit, so the count is persisted synchronously, as with the other commit-based
     * setters in this class.
     */
    public static void setFirstTimeDoubleTapUnlockCount(Context context, int value) {
        getPrefs(context).edit().putInt(context.getResources().getString
                (R.string.key_is_first_time_double_tap_unlock_count), value).commit();
    }

    public static void setCurrentlyLockedAppPackage(Context context, String value) {
        getPrefs(context).edit().putString(context.getResources().getString
                (R.string.key_currently_locked_app_package), value).commit();
    }

    public static boolean isFirstTimePatternActivityShown(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_first_time_pattern_activity_shown), false);
    }

    public static boolean isGuideTryInYoutubeTriggered(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_guide_try_in_youtube_triggered), false);
    }

    /**
     * Writes the key read by isPlayLockLocked, which returns false while unset. The write uses
     * commit, so it is on disk by the time this returns.
     */
    public static void setPlayLockLocked(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_locked_play_lock), value).commit();
    }

    /**
     * Falls back to isDefaultVibrateOnScreenOff, which returns true while unset. An explicit value
     * from setVibrateOnProximityScreenOff takes precedence over that default.
     */
    public static boolean isVibrateOnProximityScreenOff(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_vibrate_on_proximity_screen_off_play_lock),
                isDefaultVibrateOnScreenOff(context));
    }

    public static void setVibrateOnProximityScreenOff(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_vibrate_on_proximity_screen_off_play_lock), value).apply();
    }

    public static void setDefaultTopCardviewHelptext(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_default_top_cardview_is_helptext), value).apply();
    }

    /**
     * Stored in the preferences file under the key that getInactivityTimeoutDuration reads, which
     * returns 30 while unset. The value is not range-checked here.
     */
    public static void setInactivityTimeoutDuration(Context context, int duration) {
        getPrefs(context).edit().putInt(context.getResources().getString
                (R.string.key_is_inactivity_timeout_duration_play_lock), duration).apply();
    }

    public static void setPlayLockDurationDialogToShow(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean
                (context.getResources().getString
                        (R.string.key_play_lock_duration_dialog_to_show), value).apply();
    }

    public static void setNumberOfTapsToRemovePlayLock(Context context, int value) {
        getPrefs(context).edit().putInt(context.getResources().getString(
                R.string.key_number_of_taps_to_remove_play_lock), value).apply();
    }

    public static void setFirstTimeYoutubeLocked(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_firsttime_outube_locked), value).apply();
    }

    /**
     * Acts only as the fallback value for isVibrateOnProximityScreenOff. It is true while unset.
     */
    public static boolean isDefaultVibrateOnScreenOff(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_default_vibrate_on_screen_off), true);
    }

    public static void setDefaultVibrateOnScreenOff(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_default_vibrate_on_screen_off), value).apply();
    }

    public static void setProximityScreenOffPlayLock(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_proximity_screen_off_play_lock), value).apply();
    }

    public static boolean isAppStopped(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_app_stopped), false);
    }

    public static boolean isNoLockJustScreenOff(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_no_lock_just_screen_off), false);
    }

    /**
     * Same two-step resolution as the proximity setting. The stored value wins, otherwise
     * isDefaultTransparentModePlayLock applies, which is false while unset.
     */
    public static boolean isTransparentModePlayLock(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_transparent_mode_play_lock), isDefaultTransparentModePlayLock
                (context));
    }

    public static boolean isRemoveLockIncomingCall(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_remove_lock_incoming_call), false);
    }

    /**
     * The stored value wins, otherwise isDefaultForceHideSoftkeys applies, which returns true
     * while unset. So the result is true until either key is written.
     */
    public static boolean isForceSoftKeysToHide(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_force_soft_keys_to_hide), isDefaultForceHideSoftkeys(context));
    }

    public static boolean isScreenOnWhenLocked(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_screen_on_when_locked), false);
    }

    public static void setScreenOnWhenLocked(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_screen_on_when_locked), value).apply();
    }

    /**
     * Fallback source for isTransparentModePlayLock, and written by
     * setDefaultTransparentModePlayLock.
     */
    public static boolean isDefaultTransparentModePlayLock(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_default_is_transparent_mode_play_lock), false);
    }

    public static boolean isDeviceWithSoftKeysUserOverridden(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_device_with_soft_keys_user_overriden), false);
    }

    public static boolean isFloatingLockVisibleByDefault(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_floating_lock_visible_by_default), false);
    }

    /**
     * Fallback source for isForceSoftKeysToHide. This class has no setter for it, so it returns
     * true unless the key is written elsewhere.
     */
    public static boolean isDefaultForceHideSoftkeys(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_default_force_hide_softkeys), true);
    }

    public static boolean isPlayLockLocked(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString(R.string
                .key_is_locked_play_lock), false);
    }

    public static boolean isRateUsHideForever(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString(R.string
                .key_is_rate_us_hide_forever), false);
    }

    public static boolean isLockDefaultAppsDialogShown(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_lock_default_apps_dialog_shown), false);
    }

    /**
     * Reads the literal "gdpr" key written by setGdpr, and returns false while unset.
     */
    public static boolean isGdpr(Context context) {
        return getPrefs(context).getBoolean("gdpr", false);
    }

    public static void setMainDialogDoNotShowAgain(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_main_dialog_do_not_show_again2), value).apply();
    }

    public static void setBuyUnlimitedDialogToShow(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean
                (context.getResources().getString
                        (R.string.key_buy_unlimited_dialog_to_show), value).apply();
    }

    public static int getNumberOfTimesAppOpened(Context context) {
        return getPrefs(context).getInt(context.getResources().getString(
                R.string.key_number_of_times_app_opened_playlock), 0);
    }

    /**
     * The stored value wins, otherwise isDefaultDimScreenWhenLocked applies, which is true while
     * unset. A fresh install therefore reports true.
     */
    public static boolean isDimScreenWhenLocked(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_dim_screen_when_locked), isDefaultDimScreenWhenLocked(context));
    }

    /**
     * A database-backed setting. This getter uses a threshold of 0, not the threshold of 1 used by
     * the other database getters.
     */
    public static int getAdsWaitForDismissBtnSeconds(Context context, PlayLockDbHelper playLockDb) {
        int adsWaitForDismissBtnSeconds = playLockDb.getSettingInt
                (context.getResources().getString(R.string.key_ads_wait_for_dismiss_btn_seconds));

        // Only negative values are replaced, so a stored 0 is returned as 0. For example, -1 gives
        // 4, and 0 gives 0.
        if (adsWaitForDismissBtnSeconds < 0) {
            adsWaitForDismissBtnSeconds = 4; // default value
        }

        return adsWaitForDismissBtnSeconds;
    }

    /**
     * Writes to the database store, not the preferences file, so the value comes back only through
     * getAdsWaitForDismissBtnSeconds with the same helper.
     */
    public static void setAdsWaitForDismissBtnSeconds(Context context, PlayLockDbHelper playLockDb, int seconds) {
        playLockDb.saveSettingAsync(context.getResources().getString
                (R.string.key_ads_wait_for_dismiss_btn_seconds), seconds);
    }

    public static void setFloatingLockVisibleByDefault(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_floating_lock_visible_by_default), value).apply();
    }

    /**
     * Any stored value below 1, including 0, becomes 2. A stored 3 is returned unchanged.
     */
    public static int getAdNetworkType(Context context, PlayLockDbHelper playLockDb) {
        int adNetworkType = playLockDb.getSettingInt
                (context.getResources().getString(R.string.key_ad_network_type));

        if (adNetworkType < 1) {
            adNetworkType = 2; // default value
        }

        return adNetworkType;
    }

    /**
     * Returns 0 while unset. setLockDurationPlayLock writes the same key without range checks.
     */
    public static int getLockDurationPlayLock(Context context) {
        return getPrefs(context).getInt(context.getResources().getString
                (R.string.key_lock_duration_play_lock), 0);
    }

    /**
     * The boolean is stored in the database as an integer, and any value of 1 or more reads as
     * true. setProVersionCardviewDismissed writes 1 or 0, so it round-trips exactly.
     */
    public static boolean isProVersionCardviewDismissed(Context context, PlayLockDbHelper playLockDb) {
        return (playLockDb.getSettingInt(context.getResources().getString
                (R.string.key_is_pro_version_cardview_dismissed)) >= 1);
    }

    public static void setDimScreenWhenLocked(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_dim_screen_when_locked), value).apply();
    }

    public static void setDefaultDimScreenWhenLocked(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_default_dim_screen_when_locked), value).apply();
    }

    public static boolean isPatternTactileFeedbackEnabled(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_is_pattern_tactile_feedback_enabled), true);
    }

    public static boolean isDefaultDimScreenWhenLocked(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_default_dim_screen_when_locked), true);
    }

    public static int getFloatingLockPositionX(Context context) {
        return getPrefs(context).getInt(context.getResources().getString
                (R.string.key_floating_lock_position_x), 0);
    }

    public static int getFloatingLockPositionY(Context context) {
        return getPrefs(context).getInt(context.getResources().getString
                (R.string.key_floating_lock_position_y), 0);
    }

    /**
     * Same integer-as-boolean rule as the pro-version card, read through the key written by
     * setScreenOffCardviewDismissed.
     */
    public static boolean isScreenOffCardviewDismissed(Context context, PlayLockDbHelper playLockDb) {
        return (playLockDb.getSettingInt(context.getResources().getString
                (R.string.key_is_screen_off_cardview_dismissed)) >= 1);
    }

    public static boolean isDefaultTopCardviewHelptext(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_default_top_cardview_is_helptext), false);
    }

    /**
     * Accepts the size whether it is stored as a Float or an int under the same key. The Float
     * case is rounded to the nearest whole number.
     */
    public static int getFloatingLockSize(Context context) {
        // getAll().get returns the raw stored object, or null when the key is absent. null fails
        // instanceof, so a missing key takes the int path and returns 50.
        if (PlayLockPrefs.getPrefs(context).getAll().get(
                context.getResources().getString(R.string.key_floating_lock_size_play_lock)
        ) instanceof Float) {
            // value may be stored as a Float
            return Math.round(PlayLockPrefs.getPrefs(context).getFloat(
                    context.getResources().getString(R.string.key_floating_lock_size_play_lock),
                    50.0F
            ));
        }
        // Reached when the value is an Integer or is absent. SharedPreferences getInt throws
        // ClassCastException if the key holds another type, such as a String.
        return PlayLockPrefs.getPrefs(context).getInt(
                context.getResources().getString(R.string.key_floating_lock_size_play_lock),
                50
        );
    }

    public static boolean isDefaultTopCardviewHidden(Context context) {
        return getPrefs(context).getBoolean(context.getResources().getString
                (R.string.key_default_top_cardview_is_hidden), false);
    }

    /**
     * Returns 30 while unset.
     */
    public static int getInactivityTimeoutDuration(Context context) {
        return getPrefs(context).getInt(context.getResources().getString
                (R.string.key_is_inactivity_timeout_duration_play_lock), 30);
    }

    public static void setRateUsOptionNeverSelected(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_rate_us_option_never_selected_dialog), value).apply();
    }

    public static void setAppStopped(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_app_stopped), value).apply();
    }

    public static void setTransparentModePlayLock(Context context, boolean value) {
        getPrefs(context).edit().putBoolean
                (context.getResources().getString
                        (R.string.key_is_transparent_mode_play_lock), value).apply();
    }

    public static void setNoLockJustScreenOff(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_no_lock_just_screen_off), value).apply();
    }

    /**
     * Converts the boolean to 1 or 0, because the database store holds only integers here.
     * isScreenOffCardviewDismissed reverses this with a test of 1 or more.
     */
    public static void setScreenOffCardviewDismissed(Context context, PlayLockDbHelper playLockDb, boolean value) {
        playLockDb.saveSettingAsync(context.getResources().getString
                (R.string.key_is_screen_off_cardview_dismissed), value ? 1 : 0);
    }

    public static void setRateUsOptionSelected(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_rate_us_option_selected_dialog), value).apply();
    }

    /**
     * Always writes an int, with commit, so the int branch of getFloatingLockSize reads it back.
     */
    public static void setFloatingLockSize(Context context, int value) {
        getPrefs(context).edit().putInt(context.getResources().getString
                (R.string.key_floating_lock_size_play_lock), value).commit();
    }

    public static void setDefaultTopCardviewHidden(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_default_top_cardview_is_hidden), value).apply();
    }

    public static void setLockDefaultAppsDialogShown(Context context, boolean value) {
        getPrefs(context).edit().putBoolean
                (context.getResources().getString
                        (R.string.key_is_lock_default_apps_dialog_shown), value).apply();
    }

    /**
     * Pairs with getInitialVersionCode, which returns 4 until this has been called.
     */
    public static void setInitialVersionCode(Context context, int versionCode) {
        getPrefs(context).edit().putInt(context.getResources().getString
                (R.string.key_initial_version_code), versionCode).apply();
    }

    public static void setRateUsHideForever(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_rate_us_hide_forever), value).apply();
    }

    public static void setOpacityOfFloatingLockIcon(Context context, int opacity) {
        getPrefs(context).edit().putInt(context.getResources().getString(
                R.string.key_opacity_of_floating_lock_icon), opacity).commit();
    }

    public static void setRemoveLockIncomingCall(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_remove_lock_incoming_call), value).apply();
    }

    public static void setFirstRunInstalledAppsInstructions(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_first_run_installed_apps_instructions), value).apply();
    }

    /**
     * Stores 1 or 0 in the database store. There is no getter for this key in this class.
     */
    public static void setAdsNonPersonalized(Context context, PlayLockDbHelper playLockDb, boolean value) {
        playLockDb.saveSettingAsync(context.getResources().getString
                (R.string.key_ads_non_personalized), value ? 1 : 0);
    }

    public static void setNumberOfTimesAppOpened(Context context, int value) {
        getPrefs(context).edit().putInt(context.getResources().getString(
                R.string.key_number_of_times_app_opened_playlock), value).apply();
    }

    public static void setFirstTimePatternActivityShown(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_first_time_pattern_activity_shown), value).apply();
    }

    public static void setShowImportantMsg(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.show_important_msg), value).apply();
    }

    public static void setVersionImportantMsg(Context context, int value) {
        getPrefs(context).edit().putInt(context.getResources().getString(
                R.string.version_important_msg), value).apply();
    }

    /**
     * Writes the gdprApplicable string unchanged under the IABTCF_gdprApplies key, which is a key
     * name from the IAB consent framework.
     */
    public static void setIabGdprConsent(Context context, String gdprApplicable) {
        PlayLockPrefs.getPrefs(context).edit().putString("IABTCF_TCString",
                "YES").apply();
        // Each key gets its own edit and apply, so the two values are written as separate
        // operations rather than one batch.
        PlayLockPrefs.getPrefs(context).edit().putString("IABTCF_gdprApplies",
                gdprApplicable).apply();
    }

    public static void setAdNetworkType(Context context, PlayLockDbHelper playLockDb, int adNetworkType) {
        playLockDb.saveSettingAsync(context.getResources().getString
                (R.string.key_ad_network_type), adNetworkType);
    }

    /**
     * Updates only the database value. The fingerprint preference that getNumberOfUnlocks falls
     * back on is left as it is, so it still applies whenever this stores a value below 1.
     */
    public static void setNumberOfUnlocks(Context context, PlayLockDbHelper playLockDb, int value) {
        playLockDb.saveSettingAsync(context.getResources().getString(
                R.string.key_number_of_unlocks), value);
    }

    /**
     * A value below 1 stored here is read back by getDefaultFreeUnlocksCount as 5.
     */
    public static void setDefaultFreeUnlocksCount(Context context, PlayLockDbHelper playLockDb, int value) {
        playLockDb.saveSettingAsync(context.getResources().getString(
                R.string.key_default_free_unlocks_count), value);
    }

    public static void setPatternLockEnabled(Context context, Boolean value) {
        PlayLockPrefs.getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_pattern_lock_enabled), value).apply();
    }

    /**
     * The class writes this key but has no matching getter for it.
     */
    public static void setPreviousVersionCode(Context context, int versionCode) {
        getPrefs(context).edit().putInt(context.getResources().getString
                (R.string.key_previous_version_code), versionCode).apply();
    }

    public static void setTypeOfIconForFloatingLock(Context context, int typeOfIcon) {
        getPrefs(context).edit().putInt(context.getResources().getString(
                R.string.key_type_of_icon_for_floating_lock), typeOfIcon).commit();
    }

    /**
     * Not range-checked. getLockDurationPlayLock returns whatever int was stored.
     */
    public static void setLockDurationPlayLock(Context context,
                                               int lockDurationPlayLock) {
        getPrefs(context).edit().putInt(context.getResources().getString
                (R.string.key_lock_duration_play_lock), lockDurationPlayLock).apply();
    }

    /**
     * Stored in the database store, with no getter in this class and no validation of frequency.
     */
    public static void setShowInterstitialFrequency(Context context, PlayLockDbHelper playLockDb,
                                                    int frequency) {
        playLockDb.saveSettingAsync(context.getResources().getString
                (R.string.key_show_interstitial_frequency), frequency);
    }

    public static void setProVersionCardviewDismissed(Context context, PlayLockDbHelper playLockDb, boolean value) {
        playLockDb.saveSettingAsync(context.getResources().getString
                (R.string.key_is_pro_version_cardview_dismissed), value ? 1 : 0);
    }

    /**
     * Changes only the fallback. If setProximityScreenOffPlayLock has stored a value, that value
     * still decides isProximityScreenOffPlayLock.
     */
    public static void setDefaultProximityScreenOff(Context context,
                                                    boolean defaultProximityScreenOffPlayLock) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_default_proximity_screen_off_play_lock), defaultProximityScreenOffPlayLock).apply();
    }

    public static void setDefaultTransparentModePlayLock(Context context, boolean value) {
        getPrefs(context).edit().putBoolean
                (context.getResources().getString
                        (R.string.key_default_is_transparent_mode_play_lock), value).apply();
    }

    public static void setPatternTactileFeedbackEnabled(Context context, Boolean value) {
        PlayLockPrefs.getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_pattern_tactile_feedback_enabled), value).apply();
    }

    /**
     * Uses commit, as does setFloatingLockPositionY. getFloatingLockPositionX returns 0 while
     * unset.
     */
    public static void setFloatingLockPositionX(Context context, int positionX) {
        getPrefs(context).edit().putInt(context.getResources().getString
                (R.string.key_floating_lock_position_x), positionX).commit();
    }

    /**
     * Committed independently of the X coordinate, so the two are not updated atomically.
     */
    public static void setFloatingLockPositionY(Context context, int positionY) {
        getPrefs(context).edit().putInt(context.getResources().getString
                (R.string.key_floating_lock_position_y), positionY).commit();
    }

    /**
     * Writes the key read by isDeviceWithSoftKeys, which returns true while unset.
     */
    public static void setDeviceWithSoftKeys(Context context, boolean deviceWithSoftKeys) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_device_with_soft_keys), deviceWithSoftKeys).apply();
    }

    /**
     * True while the guide runs PlayLockService itself, false when MainBackgroundService is in use.
     */
    public static void setUsePlayLockService(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_use_play_lock_service), value).apply();
    }

    /**
     * This class writes this key but has no getter for it.
     */
    public static void setPokemonLockInstalled(Context context, boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_pokemon_lock_installed), value).apply();
    }

    /**
     * Storing false makes isFirstTimeAppRun return false from then on. A null Boolean argument
     * throws NullPointerException when it is unboxed.
     */
    public static void setFirstTimeAppRun(Context context, Boolean value) {
        getPrefs(context).edit().putBoolean(context.getResources().getString
                (R.string.key_is_first_time_app_run), value).apply();
    }
}
