/*
 * Wraps platform queries about installed packages, running services and the usage-stats grant. It
 * also copies remote configuration values into the app's stored preferences. Each method is static
 * and independent. Only loadRemoteConfig writes state, through PlayLockPrefs and the passed
 * database helper.
 */
package app.playlock;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.garlatix.playlock.R;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;

import java.util.List;

import app.playlock2.PlayLockDbHelper;

public abstract class AppPackageUtils {

    /**
     * Flags 0 requests no extra metadata. A package that is not installed is reported as null
     * instead of throwing, so callers must null-check the result.
     */
    public static ApplicationInfo getApplicationInfoOrNull(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return null;
    }

    /**
     * Matches on the service's class name only. Since Android 8 the platform returns only the
     * caller's own services here, so services of other apps are not seen. The loop keeps scanning
     * after a match, which does not change the result.
     */
    public static boolean isServiceRunning(String serviceName, ActivityManager manager) {

        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo service : services) {

            if (serviceName.equals(service.service.getClassName())) {
                isRunning = true;
            }
        }

        return isRunning;
    }

    /**
     * Only MODE_ALLOWED counts as granted, so MODE_DEFAULT or any denied mode returns false.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager)
                context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void loadRemoteConfig(PlayLockDbHelper db, Context context)  {

        // Apply the last fetched remote config values to the stored preferences
        AGConnectConfig config = AGConnectConfig.getInstance();
        // This call only activates values that an earlier fetch already downloaded; nothing is
        // fetched here. It must run before the reads below for them to see those values.
        config.loadLastFetched();
        // Math.toIntExact throws ArithmeticException for a value outside int range. That stops the
        // method and leaves every later preference unwritten. The numeric settings take the
        // database helper as well as the context.
        PlayLockPrefs.setAdNetworkType(context, db, Math.toIntExact(config.getValueAsLong(context.getString(R.string.key_ad_network_type))));
        PlayLockPrefs.setShowInterstitialFrequency(context, db, Math.toIntExact(config.getValueAsLong(context.getString(R.string.key_show_interstitial_frequency))));
        PlayLockPrefs.setAdsWaitForDismissBtnSeconds(context, db, Math.toIntExact(config.getValueAsLong(context.getString(R.string.key_ads_wait_for_dismiss_btn_seconds))));
        PlayLockPrefs.setDefaultFreeUnlocksCount(context, db, Math.toIntExact(config.getValueAsLong(context.getString(R.string.key_default_free_unlocks_count))));
        PlayLockPrefs.setDefaultProximityScreenOff(context, config.getValueAsBoolean(context.getString(R.string.key_default_proximity_screen_off_play_lock)));
        PlayLockPrefs.setDefaultTransparentModePlayLock(context, config.getValueAsBoolean(context.getString(R.string.key_default_is_transparent_mode_play_lock)));
        PlayLockPrefs.setDefaultVibrateOnScreenOff(context, config.getValueAsBoolean(context.getString(R.string.key_default_vibrate_on_screen_off)));
        PlayLockPrefs.setDefaultDimScreenWhenLocked(context, config.getValueAsBoolean(context.getString(R.string.key_default_dim_screen_when_locked)));
        PlayLockPrefs.setDefaultTopCardviewHelptext(context, config.getValueAsBoolean(context.getString(R.string.key_default_top_cardview_is_helptext)));
        PlayLockPrefs.setDefaultTopCardviewHidden(context, config.getValueAsBoolean(context.getString(R.string.key_default_top_cardview_is_hidden)));
        PlayLockPrefs.setShowImportantMsg(context, config.getValueAsBoolean(context.getString((R.string.show_important_msg))));
    }

}
