/*
 * Posts app notifications. On Android 8.0 and above it builds them with the framework
 * Notification.Builder on a channel; below that it uses NotificationCompat.Builder. As a
 * ContextWrapper it fetches one lazily cached NotificationManager from the wrapped context.
 * showNotification posts a title-and-text alert under the fixed id 1. showDownloadNotification
 * posts an ongoing progress notice with a custom layout under a caller-chosen id. On 8.0+ each
 * post first creates its channel, which must exist before notify.
 */
package com.baidu.commonlib.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.baidu.commonlib.R;

/**
 * 通知提醒管理类：NotificationCompat用于android8.0以下机型
 */
public class NotificationUtils extends ContextWrapper {
    /**
     * Channel ids: CHANNEL_1 carries general alerts named WARNING_NAME, and CHANNEL_2 carries
     * download progress named DOWN_NAME.
     */
    public final static String CHANNEL_1 = "channel_1";
    public static final String CHANNEL_2 = "channel_2";
    public final static String WARNING_NAME = "预警提醒";    // 预警名称
    public final static String DOWN_NAME = "下载提醒";       // 下载app使用
    /**
     * Set by getManager on first use and reused by every later post and cancel.
     */
    private NotificationManager manager;

    /**
     * 实例化NotificationUtils
     *
     * @param base context
     */
    public NotificationUtils(Context base) {
        super(base);
    }

    /**
     * 创建渠道
     *
     * @param name     渠道名
     * @param channel1 渠道id
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String name, String channel1) {
        // High importance with vibration and sound switched off, so notifications pop up silently.
        // The system keeps one channel per id, so calling this before every post does not
        // duplicate it.
        NotificationChannel channel = new NotificationChannel(channel1, name,
                NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(false);
        channel.setSound(null, null);
        getManager().createNotificationChannel(channel);
    }

    /**
     * 获取notificationManager
     *
     * @return notificationManager
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * 获取android8.0渠道通知
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Notification.Builder getChannelNotification(String title, String content,
                                                        String channel) {
        // Auto-cancel removes the notification when the user taps it.
        return new Notification.Builder(getApplicationContext(), channel)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);
    }

    /**
     * 获取android7.1及以下 渠道通知
     */
    private NotificationCompat.Builder getNotification25(String title, String content) {
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);
    }

    /**
     * 发送通知
     *
     * @param title   标题
     * @param content 内容
     * @param intent  点击通知后链接
     */
    public void showNotification(String title, String content, Intent intent) {
        // Stays null when no intent is given, and the notification then has no tap action.
        PendingIntent pendingIntent = null;
        // 告诉系统点击通知跳转到哪
        if (intent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
            // overwrites its extras with those of the newest intent.
            pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // android8.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(WARNING_NAME, CHANNEL_1);
            Notification notification = null;
            if (pendingIntent == null) {
                notification = getChannelNotification(title, content, CHANNEL_1)
                        .build();
            } else {
                notification = getChannelNotification(title, content, CHANNEL_1)
                        .setContentIntent(pendingIntent)
                        .build();
            }
            // Both branches use the fixed id 1, so each call replaces the previous general
            // notification instead of adding another.
            getManager().notify(1, notification);
        } else {
            // android8.0以下使用NotificationCompat构造器
            Notification notification = null;
            if (pendingIntent == null) {
                notification = getNotification25(title, content)
                        .build();
            } else {
                notification = getNotification25(title, content)
                        .setContentIntent(pendingIntent)
                        .build();
            }
            getManager().notify(1, notification);
        }
    }

    /**
     * 下载app时使用 显示开或关闭  更新中的通知
     *
     * @param context               上下文
     * @param isEliminateLastNotice 是否需要清除上一条通知
     * @param notifyId              通知id
     * @param title                 标题
     * @param imageSmall            小icon
     * @param contentProgress       进度
     * @param intent                点击通知后跳转的intent，可为null
     */
    public void showDownloadNotification(Context context, boolean isEliminateLastNotice, int notifyId, String title,
                                         int imageSmall, int contentProgress, Intent intent) {
        // The package name and builders need a context, so nothing is posted without one.
        if (context == null) {
            return;
        }
        // Cancelling first drops the existing entry, so the notice is posted again rather than
        // updated in place.
        if (isEliminateLastNotice) {
            // 清除上一条
            getManager().cancel(notifyId);
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.sdk_appupdate_notification_progressbar);
        contentView.setImageViewResource(R.id.icon, imageSmall);
        contentView.setTextViewText(R.id.title, title);
        // contentProgress is read as a percentage with 100 as the bar maximum, so 42 shows "42%"
        // and a determinate bar filled 42 of 100.
        contentView.setTextViewText(R.id.percent, contentProgress + "%");
        contentView.setProgressBar(R.id.progressbar, 100, contentProgress, false);

        PendingIntent pendingIntent = null;
        // A null pendingIntent is passed to setContentIntent as is, which leaves the notice with
        // no tap action.
        if (intent != null) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(DOWN_NAME, CHANNEL_2);
            // On 8.0+ the status bar icon is the launcher icon, and imageSmall appears only inside
            // the layout. Ongoing keeps the notice from being swiped away, and only-alert-once
            // stops repeated updates under the same id from alerting again.
            notification = new Notification.Builder(context, CHANNEL_2)
                    .setTicker(title)
                    .setWhen(0)
                    .setContent(contentView)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .build();
        } else {

            // Below 8.0 imageSmall is also the status bar icon, and only-alert-once is not set.
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(imageSmall)
                    .setWhen(0)
                    .setTicker(title)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setContent(contentView)
                    .build();
        }
        // notifyId decides which entry is replaced: reusing it across progress calls updates one
        // notice, while a new id adds another.
        getManager().notify(notifyId, notification);
    }
}
