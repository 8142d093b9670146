/*
 * Builds Android notifications for the app through a lazily created singleton. Creating the
 * instance registers the "other" channel at minimum importance without a badge and the "system"
 * channel at high importance with a badge. buildNotification then returns a builder preset with
 * the app name, the current time and the launcher icons for a given channel id.
 */
package com.fendadex.think.homework.upload;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.Utils;
import com.fendadex.think.homework.R;

/**
 * 统一管理通知
 */

public class NotificationHelper {

    /**
     * Notification channels exist only from Android O, so on older versions nothing is registered.
     */
    private NotificationHelper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    /**
     * The holder class is loaded on the first call, so the instance and its channels are created
     * once, at that point.
     */
    public static NotificationHelper getInstance() {
        return InstanceHolder.instance;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannels() {
        createChannel("other", "其他消息", NotificationManager.IMPORTANCE_MIN, false);

        createChannel("system", "系统通知", NotificationManager.IMPORTANCE_HIGH, true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String id, String description, int importance, boolean showBadge) {
        NotificationChannel channel = new NotificationChannel(id, description, importance);
        channel.setShowBadge(showBadge);
        NotificationManager manager = (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        // If no notification manager is returned, the channel is not created and no error is
        // raised.
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 按渠道构建一个通知
     */
    public NotificationCompat.Builder buildNotification(String type) {
        Context context = Utils.getApp();

        // type becomes the channel id; the ids registered here are "other" and "system". The large
        // icon is decoded from resources on every call.
        return new NotificationCompat.Builder(context, type)
                .setContentTitle(context.getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
    }

    /**
     * 构建一个默认的系统通知
     */
    public NotificationCompat.Builder buildSystemNotification() {
        return buildNotification("system");
    }

    private static class InstanceHolder {
        private static final NotificationHelper instance = new NotificationHelper();
    }
}
