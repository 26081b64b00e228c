/*
 * Creates a NotificationChannelGroup from an id and a display name; the class exists from API
 * level 26.
 */
package app.applist;

import android.app.NotificationChannelGroup;

public abstract class ChannelGroupFactory {
    public static NotificationChannelGroup createChannelGroup(String id, CharSequence name)
    {
        return new NotificationChannelGroup(id, name);
    }
}
