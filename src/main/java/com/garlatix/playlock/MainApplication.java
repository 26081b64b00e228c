/*
 * Sets up process-wide state when the app starts. On Android O and later it first creates two
 * notification channel groups and three channels. It then starts Bugsnag and creates a main-thread
 * Handler. Next it initializes AGConnect, registers remote-config defaults and applies the last
 * fetched values. Last, it installs an uncaught-exception handler that clears the lock flag. The
 * static instance is set in the constructor, so getInstance returns this object from before
 * onCreate runs.
 */
package com.garlatix.playlock;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bugsnag.android.Bugsnag;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;

import app.applist.ChannelGroupFactory;
import app.applist.NotificationHelper;

import app.playlock.NotificationChannels;
import app.playlock.PlayLockPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainApplication extends Application {
    /**
     * Set by the framework's construction of this class. Until then, getInstance returns null.
     */
    private static MainApplication instance;
    /**
     * Null until onCreate runs. It posts work to the main thread.
     */
    private Handler mainHandler;
    public MainApplication() {
        instance = this;
    }

    private void createAppNotificationChannels() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager no groups or channels are created.
        if(manager == null) {
            return;
        }

        // Channel Groups
        NotificationHelper.prepareChannelGroup();
        final String playlock = NotificationChannels.playLockGroupId;
        // The group id is passed as both arguments to createChannelGroup.
        manager.createNotificationChannelGroup(ChannelGroupFactory.createChannelGroup(playlock, playlock));

        NotificationHelper.prepareChannelGroup();
        final String mainservice = NotificationChannels.mainServiceGroupId;
        manager.createNotificationChannelGroup(ChannelGroupFactory.createChannelGroup(mainservice, mainservice));

        // Channels
        List<NotificationChannel> channels = new ArrayList<>();

        channels.add(NotificationChannels.createMainServiceChannel(manager, this.getApplicationContext()));
        channels.add(NotificationChannels.createServiceChannel(manager));
        channels.add(NotificationChannels.createNotificationServiceChannel(manager));

        // All three channels are registered in one call. On Android, calling this again with
        // existing ids does not reset a channel's user-chosen importance.
        manager.createNotificationChannels(channels);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate() {
        super.onCreate();
        // The channel APIs exist only from Android O, which is why the class suppresses NewApi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createAppNotificationChannels();
        }

        /* Setup and initialize Bugsnag error reporting */
        try {
            // Any exception from Bugsnag.start is swallowed so the rest of startup still runs.
            Bugsnag.start(this);
        }
        catch(Exception ex) {
            // ignore
        }

        mainHandler = new Handler(Looper.getMainLooper());

        // Initialized only when no instance exists yet, so a second call does not run initialize
        // again.
        if (AGConnectInstance.getInstance() == null) {
            AGConnectInstance.initialize(getApplicationContext());
        }

        AGConnectConfig config = AGConnectConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("ad_network_type", 2);
        defaults.put("ads_wait_for_dismiss_btn_seconds", 0);
        defaults.put("default_free_unlocks_count", 5);
        defaults.put("show_interstitial_frequency", 1024);
        defaults.put("default_top_cardview_is_helptext", "true");
        defaults.put("default_top_cardview_is_hidden", "false");

        defaults.put("show_important_msg", "false");
        defaults.put("version_important_msg", 2);

        defaults.put("important_msg_dialog_btn_action", 1);
        defaults.put("important_msg_dialog_title", getString(R.string.dialog_important_message_title));
        defaults.put("important_msg_dialog_text", getString(R.string.dialog_important_message_text));
        defaults.put("important_msg_package_download", "com.brink.livelock");

        // Defaults cover any key missing from fetched config, for example five free unlocks when
        // default_free_unlocks_count was never fetched.
        config.applyDefault(defaults);

        // No network fetch happens here. Only values fetched earlier are applied, so a newer fetch
        // takes effect on a later start.
        config.apply(config.loadLastFetched());
        // Wraps the default handler. An uncaught exception on any thread clears the locked flag,
        // then goes on to the previous handler, which reports it and ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
                PlayLockPrefs.setPlayLockLocked(MainApplication.this.getApplicationContext(), false);
                // If no handler was registered before, the exception ends here once the flag is
                // cleared.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
			}
        });
    }
}
