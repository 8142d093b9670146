package lib.screenrecord.core.callback;

import android.app.Notification;

/**
 * Gives the notification shown while the projection service runs in the foreground.
 */
public interface NotificationProvider {

    Notification getNotification();
}
