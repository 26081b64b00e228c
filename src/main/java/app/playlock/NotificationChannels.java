/*
 * Builds the app's notification channels, each with a fixed ID, importance, sound, vibration and
 * lock-screen setting. The methods only construct NotificationChannel objects. The caller must
 * register them with NotificationManager.createNotificationChannel, which needs Android 8 or
 * later. Two of the three channels name a group through the group ID fields.
 */
package app.playlock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.garlatix.playlock.R;

public abstract class NotificationChannels {

    /**
     * Channel IDs are persistent keys. Once a channel is registered, the user's settings are
     * stored under its ID, and later importance changes made by the app have no effect on it.
     */
    public static String PLAYLOCK_SERVICE_CHANNEL_ID = "PLAYLOCK_SERVICE_CHANNEL";
    public static String PLAYLOCK_NOTIFICATION_SERVICE_CHANNEL_ID = "PLAYLOCK_NOTIFICATION_SERVICE_CHANNEL";
    public static String PLAYLOCK_MAIN_SERVICE_CHANNEL_ID = "PLAYLOCK_MAIN_SERVICE_CHANNEL";

    public static String playLockGroupId = "PLAYLOCKSERVICE";
    public static String mainServiceGroupId = "MAINSERVICE";

    /**
     * High importance with vibration but no sound, shown in full on the lock screen. It is the
     * only one of the three channels that has no group.
     */
    public static NotificationChannel createNotificationServiceChannel(NotificationManager notificationManager) {
        String name = "Play Lock Service";

        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(PLAYLOCK_NOTIFICATION_SERVICE_CHANNEL_ID, name, importance);
        // Configure the notification channel.

        mChannel.enableLights(false);
        mChannel.setSound(null, null);
        mChannel.setShowBadge(false);
        mChannel.enableVibration(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        return mChannel;
    }

    /**
     * Low importance and hidden on the lock screen, grouped under mainServiceGroupId. It is the
     * only channel with a localized name and a description.
     */
    public static NotificationChannel createMainServiceChannel(NotificationManager notificationManager, Context context) {
        String name = context.getString(R.string.main_service_channel_name);

        // The user-visible description of the channel.
        String description =  context.getString(R.string.main_service_channel_description);
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(PLAYLOCK_MAIN_SERVICE_CHANNEL_ID, name, importance);
        // Configure the notification channel.

        mChannel.enableLights(false);
        mChannel.enableVibration(false);
        mChannel.setShowBadge(false);
        mChannel.setGroup(mainServiceGroupId);

        mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

        mChannel.setDescription(description);

        return mChannel;
    }

    /**
     * Default importance would normally play a sound, so setSound(null, null) makes this channel
     * silent. It is hidden on the lock screen and grouped under playLockGroupId.
     */
    public static NotificationChannel createServiceChannel(NotificationManager notificationManager) {
        String name = "Play Lock Service";

        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(PLAYLOCK_SERVICE_CHANNEL_ID, name, importance);
        // Configure the notification channel.

        mChannel.enableLights(false);
        mChannel.setSound(null, null);
        mChannel.setShowBadge(false);
        mChannel.enableVibration(false);
        mChannel.setGroup(playLockGroupId);

        mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

        return mChannel;
    }
}
