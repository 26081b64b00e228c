/*
 * Runs a foreground service that checks about once a second which app is in front and starts or
 * stops PlayLockService to match. A map from package name to locked flag is loaded from the lock
 * store, and a single-thread scheduled executor calls checkForegroundApp, which finds the latest
 * foreground package and passes it to handleForegroundPackage. A locked package starts the lock
 * service and saves its start time; a later unlocked package stops that service and records the
 * elapsed usage. The stopAppChecks flag gates every check, screen-off shuts the executor down and
 * screen-on or unlock restarts it. On Android 14 and later a second executor reposts the
 * foreground notification every two minutes.
 */
package com.garlatix.playlock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.playlock.NotificationChannels;
import app.playlock.PlayLockPrefs;
import app.playlock.AppPackageUtils;

import app.playlock2.PlayLockDbHelper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainBackgroundService extends Service {

    private static final String LOG_TAG = "PlayLock: " + MainBackgroundService.class.getSimpleName();

    /**
     * Used for every startForeground call, so each repost replaces the same notification instead
     * of adding a new one.
     */
    private static final int PLAYLOCK_MAIN_SERVICE_NOTIFICATION_ID = 6;

    /**
     * Created only on Android 14 and later; null whenever no refresh is scheduled.
     */
    private ScheduledThreadPoolExecutor notificationExecutor;
    NotificationManager notificationManager;
    private ActivityManager activityManager;
    /**
     * Null or shut down means no checks are scheduled; startAppChecks relies on this to avoid
     * running two executors at once.
     */
    private ScheduledThreadPoolExecutor appCheckExecutor;
    private BroadcastReceiver listenForAppsReceiver;
    private BroadcastReceiver refreshAppsReceiver;
    private BroadcastReceiver batteryOptReceiver;
    /**
     * Package name to Boolean locked flag, replaced wholesale on every startAppChecks call and on
     * the refresh broadcast, and read on the executor thread.
     */
    private HashMap lockedApps;
    private Context serviceContext;
    /**
     * True when checks are switched off, set from the manually-run pref or the listen-for-apps
     * broadcast; screen events leave it alone, so they never restart checks that were switched
     * off.
     */
    private boolean stopAppChecks;
    /**
     * Epoch seconds at which the lock service was last started; stopLockService uses it for a
     * six-second grace period.
     */
    private int lastLockStartTime;
    private PlayLockDbHelper lockStore;
    /**
     * Tracks whether the three screen receivers are registered, so BatteryOptReceiver only
     * registers or unregisters them when the requested state differs.
     */
    private boolean batteryOptimizationStopped = false;

    public MainBackgroundService() { }

    /**
     * Shuts the executor down without changing stopAppChecks, so a later screen-on can start it
     * again.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopAppChecks();
        }
    };

    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // startAppChecks does not create a second executor when one is already running, so
            // screen-on and user-present arriving together only reload the map twice.
            if (!stopAppChecks) {
                startAppChecks();
            }
        }
    };

    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!stopAppChecks) {
                startAppChecks();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        serviceContext = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        activityManager = (ActivityManager) serviceContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Must be set before any receiver fires, because startAppChecks and the refresh receiver
        // read it.
        lockStore = PlayLockDbHelper.getInstance2(serviceContext);

        listenForAppsReceiver = new MainBackgroundService.ListenForAppsReceiver();
        // Not-exported receivers get only this app's own broadcasts.
        ContextCompat.registerReceiver(this, listenForAppsReceiver, new IntentFilter("com.brink.mainservice.action.setlistenforapps"), ContextCompat.RECEIVER_NOT_EXPORTED);

        refreshAppsReceiver = new RefreshAppsReceiver();
        ContextCompat.registerReceiver(this, refreshAppsReceiver, new IntentFilter("com.brink.mainservice.action.refreshappslist"), ContextCompat.RECEIVER_NOT_EXPORTED);

        batteryOptReceiver = new BatteryOptReceiver();
        ContextCompat.registerReceiver(this, batteryOptReceiver, new IntentFilter("com.brink.mainservice.action.stopbatteryoptimization"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The screen receivers are registered just below, so the flag starts out matching that
        // state.
        batteryOptimizationStopped = true;

        final IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered in code, so these are
        // registered here at runtime.
        registerReceiver(screenOffReceiver, screenOffFilter);

        final IntentFilter screenOnFilter = new IntentFilter();
        screenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, screenOnFilter);

        final IntentFilter userPresentFilter = new IntentFilter();
        userPresentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, userPresentFilter);
    }

    @Override
    public void onTimeout(final int startId) {
        // Called when the system signals that the foreground service's time limit is up; it posts
        // the notification again through startForeground.
        updateForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground has to follow startForegroundService promptly, so it runs first on every
        // start, including restarts.
        updateForegroundNotification();
        // A null intent means the system restarted the service after START_STICKY. Prefs are read
        // here too, so checks stay off when the user turned them off.
        if (intent == null) {
            stopAppChecks = PlayLockPrefs.isManuallyRunPlayLock(serviceContext);
            if (!stopAppChecks) {
                startAppChecks();
            }
            return START_STICKY;
        }
        // A true pref value switches checks off and shuts the executor down; false starts or keeps
        // the checks.
        stopAppChecks = PlayLockPrefs.isManuallyRunPlayLock(serviceContext);
        if (stopAppChecks) {
            stopAppChecks();
        } else {
            startAppChecks();
        }
        // The two-minute notification refresh is only scheduled on Android 14 and later, and only
        // on this path with a non-null intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ensureNotificationRefresh();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Executors are shut down before receivers are removed, so no check or notification repost
        // runs after destruction.
        stopAppChecks();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            stopNotificationExecutor();
        }
        // Exceptions from unregistering are ignored.
        try {
            if (listenForAppsReceiver != null) {
                unregisterReceiver(listenForAppsReceiver);
            }
            if (refreshAppsReceiver != null) {
                unregisterReceiver(refreshAppsReceiver);
            }
            if (batteryOptReceiver != null) {
                unregisterReceiver(batteryOptReceiver);
            }
        } catch(Exception e)  {}
        // The screen receivers may already be unregistered by BatteryOptReceiver;
        // unregisterScreenReceivers ignores the resulting exception.
        unregisterScreenReceivers();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents and broadcasts.
        return null;
    }

    public class ListenForAppsReceiver extends BroadcastReceiver {
        public ListenForAppsReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // A missing extra reads as false, so a broadcast without it turns checks on.
            stopAppChecks = intent.getBooleanExtra("shouldStopAppChecks", false);
            if (stopAppChecks) {
                stopAppChecks();
            } else {
                startAppChecks();
            }
        }
    }

    public class RefreshAppsReceiver extends BroadcastReceiver {
        public RefreshAppsReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (lockStore == null) {
                lockStore = PlayLockDbHelper.getInstance2(MainBackgroundService.this);
            }
            // Replaces only the locked-state map; the executor keeps running and picks up the new
            // map on its next check.
            lockedApps = lockStore.loadLockedStates();
        }
    }

    public class BatteryOptReceiver extends BroadcastReceiver {
        public BatteryOptReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // A missing extra reads as false, which unregisters the screen receivers.
            final boolean stopBatteryOpt = intent.getBooleanExtra("shouldStopBatteryOptimization", false);
            // Repeats are ignored, e.g. starting from true, a false broadcast unregisters and
            // stores false, and a second false broadcast returns here.
            if (batteryOptimizationStopped == stopBatteryOpt) return;
            batteryOptimizationStopped = stopBatteryOpt;
            if (batteryOptimizationStopped) {
                final IntentFilter screenOffFilter = new IntentFilter();
                screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenOffReceiver, screenOffFilter);

                final IntentFilter screenOnFilter = new IntentFilter();
                screenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
                registerReceiver(screenOnReceiver, screenOnFilter);

                final IntentFilter userPresentFilter = new IntentFilter();
                userPresentFilter.addAction(Intent.ACTION_USER_PRESENT);
                registerReceiver(userPresentReceiver, userPresentFilter);
            } else {
                unregisterScreenReceivers();
            }
        }
    }

    private void startAppChecks() {
        // The map is reloaded on every call, even when the executor is already running.
        lockedApps = lockStore.loadLockedStates();

        if (appCheckExecutor == null || appCheckExecutor.isShutdown()) {
            scheduleAppChecks();
        }
    }

    private void ensureNotificationRefresh() {
        if (notificationExecutor == null || notificationExecutor.isShutdown()) {
            scheduleNotificationRefresh();
        }
    }

    /**
     * First run after two minutes, then two minutes between the end of one run and the start of
     * the next.
     */
    private void scheduleNotificationRefresh() {
        final Runnable notificationRunnable = () -> updateForegroundNotification();

        notificationExecutor = new ScheduledThreadPoolExecutor(1);
        // Delayed runs are dropped once the executor shuts down, so none fire after the service
        // stops.
        notificationExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        notificationExecutor.scheduleWithFixedDelay(notificationRunnable, 2, 2, TimeUnit.MINUTES);
    }

    private void stopNotificationExecutor() {
        if (notificationExecutor != null) {
            notificationExecutor.shutdownNow();
            notificationExecutor = null;
        }
    }

    /**
     * First check after one second; with fixed delay a slow check pushes the next one back instead
     * of overlapping it.
     */
    private void scheduleAppChecks() {
        final Runnable checkPackageRunnable = () -> checkForegroundApp();
        appCheckExecutor = new ScheduledThreadPoolExecutor (1);
        appCheckExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        appCheckExecutor.scheduleWithFixedDelay(checkPackageRunnable, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * shutdownNow interrupts a running check, and nulling the field lets startAppChecks build a
     * fresh executor.
     */
    private void stopAppChecks() {
        if (appCheckExecutor != null) {
            appCheckExecutor.shutdownNow();
            appCheckExecutor = null;
        }
    }

    private void launchLockScreen(String packageName) {
        // Skipped while PlayLockService is already running, so a locked app staying in front does
        // not restart it or overwrite its saved start time every second.
        if (!AppPackageUtils.isServiceRunning(PlayLockService.class.getName(), activityManager)) {
            Intent startServiceIntent = new Intent();
            PlayLockPrefs.setManuallyRunPlayLock(serviceContext, Boolean.FALSE);
            PlayLockPrefs.setCurrentlyLockedAppPackage(serviceContext, packageName);
            // Epoch seconds cast to int; the lock store keeps this value, and
            // handleForegroundPackage later subtracts it to get usage time.
            final int startTimeSeconds = (int) (System.currentTimeMillis() / 1000);
            lockStore.saveSettingAsync(packageName, startTimeSeconds);
            startServiceIntent.setClassName(serviceContext, PlayLockService.class.getName());
            // From Android O on, a service started from the background must be started as a
            // foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startServiceIntent);
            } else {
                startService(startServiceIntent);
            }
            lastLockStartTime = (int) (System.currentTimeMillis() / 1000);
        }
    }

    /**
     * Returns true only when stopService actually stopped a running service; e.g. started at 1000,
     * a call at 1005 returns false because 1006 > 1005, while a call at 1006 goes on.
     */
    private boolean stopLockService() {
        final int now = (int) (System.currentTimeMillis() / 1000);
        // Leave the lock service running for at least 6 seconds after it was started
        if (lastLockStartTime + 6 > now) return false;
        Intent stopServiceIntent = new Intent();
        stopServiceIntent.setClassName(serviceContext, PlayLockService.class.getName());
        return stopService(stopServiceIntent);
    }

    /**
     * Exceptions, such as for a receiver that is not registered, are ignored.
     */
    private void unregisterScreenReceivers() {
        try {
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
            }
            if (screenOnReceiver != null) {
                unregisterReceiver(screenOnReceiver);
            }
            if (userPresentReceiver != null) {
                unregisterReceiver(userPresentReceiver);
            }
        } catch(Exception e)  {}
    }

    private void checkForegroundApp() {
        // Returns at once when checks are switched off, even if the executor has not been shut
        // down yet.
        if (stopAppChecks) return;

        // Usage events are used on API 22 and later; older systems use the running process list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkForegroundAppUsageStats();
        } else {
            checkForegroundAppLegacy();
        }
    }

    private void checkForegroundAppLegacy() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // Takes the first process with foreground importance and uses its process name as the
        // package key.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                handleForegroundPackage(appProcess.processName);
                break;
            }
        }
    }

    private void checkForegroundAppUsageStats() {
        final UsageStatsManager usm = (UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);
        final long end = System.currentTimeMillis();
        // Looks back over the last ten seconds of usage events.
        final long begin = end - 10000;
        final UsageEvents uEvents = usm.queryEvents(begin,end);
        // One Event object is filled again by each getNextEvent call.
        final UsageEvents.Event event = new UsageEvents.Event();
        if (uEvents == null) return;
        String packageName = null;

        // Keeps the package of the last ACTIVITY_RESUMED event, e.g. A resumed 8 s ago and B 2 s
        // ago gives B; with no resume in the window nothing is done and the lock state stays as it
        // is.
        while (uEvents.hasNextEvent()) {
            uEvents.getNextEvent(event);
            if (event.getEventType() != UsageEvents.Event.ACTIVITY_RESUMED) { continue; }
            packageName = event.getPackageName();
        }

        if (packageName != null) {
            handleForegroundPackage(packageName);
        }
    }

    private void handleForegroundPackage(String packageName) {
        if (stopAppChecks) return;
        // Packages missing from the map read as null and are treated as unlocked.
        Boolean isLocked = (Boolean) lockedApps.get(packageName);
        if (isLocked != null && isLocked) {
            launchLockScreen(packageName);
        } else if (!packageName.equals("com.garlatix.playlock")) {
            if (stopLockService()) {
                String currentlyLockedPackage = PlayLockPrefs.getCurrentlyLockedAppPackage(serviceContext);
                // A value of -1 or less means no start time is stored and no usage is recorded.
                int startTime = lockStore.getSettingInt(currentlyLockedPackage);

                if (startTime > -1) {
                    int now = (int) (System.currentTimeMillis() / 1000);
                    // Seconds since the lock started, passed on in milliseconds, e.g. start 1000
                    // and now 1045 gives 45 s, recorded as 45000.
                    int diff = now - startTime;
                    lockStore.recordUsage(currentlyLockedPackage,  diff * 1000, true);
                }
            }
        }
    }

    private void updateForegroundNotification() {
        Intent openAppListIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when missing, so repeated calls do not re-create it.
            if (notificationManager.getNotificationChannel(NotificationChannels.PLAYLOCK_MAIN_SERVICE_CHANNEL_ID) == null) {
                NotificationChannel channel = NotificationChannels.createMainServiceChannel(notificationManager, serviceContext);
                notificationManager.createNotificationChannel(channel);
            }
            openAppListIntent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            openAppListIntent.putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannels.PLAYLOCK_MAIN_SERVICE_CHANNEL_ID);
            openAppListIntent.putExtra(Settings.EXTRA_APP_PACKAGE, serviceContext.getPackageName());
        }
        // FLAG_IMMUTABLE exists from API 23; before that no flags are passed.
        PendingIntent appListPendingIntent = PendingIntent.getActivity(this, 0, openAppListIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?  PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(serviceContext, NotificationChannels.PLAYLOCK_MAIN_SERVICE_CHANNEL_ID)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getText(R.string.main_service_running))
                .setSmallIcon(R.drawable.ic_playlock_service)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setGroup(NotificationChannels.mainServiceGroupId)
                .setContentIntent(appListPendingIntent);
        // Before Android O the notification's own priority sets how prominent it is; from O on the
        // channel decides that, so only the summary text is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        } else {
            notificationBuilder.setContentText(getText(R.string.main_service_running_summary));
        }
        Notification notification = notificationBuilder.build();
        // Android 14 and later need an explicit foreground service type; the short-service type
        // gives the time limit that triggers onTimeout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(PLAYLOCK_MAIN_SERVICE_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        } else {
            startForeground(PLAYLOCK_MAIN_SERVICE_NOTIFICATION_ID, notification);
        }
    }
}
