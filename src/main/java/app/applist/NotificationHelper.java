package app.applist;

/**
 * Called by MainApplication before each notification channel group is created.
 */
public abstract class NotificationHelper {

    /**
     * Groups need no preparation: ChannelGroupFactory builds each one complete.
     */
    public static void prepareChannelGroup() {
    }
}
