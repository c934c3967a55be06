/*
 * Builds the app's notification channels and notifications. Channel ids are made by joining
 * app_label with a channel suffix, and the builders rebuild the same strings, so both sides must
 * stay in step or a notification targets a channel that does not exist. getNotification gives a
 * plain auto-cancelling message on the FCM channel; getForegroundNotification gives a
 * custom-layout notification on the low-importance channel, whose content setNotificationView
 * fills from the stored start date.
 */
package com.pelrivik.stopsmoking.alarm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.activity.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationHelper extends ContextWrapper{

    public static final String TAG = "NotificationHelper";

    /**
     * Shared instance; not synchronized, and the first context passed is the one wrapped.
     */
    private static NotificationHelper aInstance;

    public NotificationHelper(Context context) {
        super(context);
    }

    public static NotificationHelper getInstance(Context context) {
        if (aInstance == null)
            aInstance = new NotificationHelper(context);

        return aInstance;
    }

    public NotificationManager getNotiManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotiChannel(int nChannelId) {
        NotificationChannel channel;
        String channelId;
        if (nChannelId == Definition.NOTIFICATION_FOREGROUND) {
            //포그라운드 Notification
            channelId = getString(R.string.app_label) + getString(R.string.channel_foreground_id);
            // Low importance with lights, vibration, sound and badge off keeps the ongoing
            // notification quiet; VISIBILITY_SECRET hides it on the lock screen.
            channel = new NotificationChannel(channelId, getString(R.string.channel_foreground_title), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.channel_foreground_description));
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        } else {
            //fcm 메세지 Notification
            channelId = getString(R.string.app_label) + getString(R.string.channel_fcm_id);
            channel = new NotificationChannel(channelId, getString(R.string.channel_fcm_title), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getString(R.string.channel_fcm_description));
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        }
        getNotiManager().createNotificationChannel(channel);
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public Notification getNotification(PendingIntent pendingIntent, String title, String text, int requestCode, int foregroundService) {
        String channelId = getString(R.string.app_label) + getString(R.string.channel_fcm_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
        notificationBuilder.setColor(getColor(R.color.ic_launcher_background));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        //intent
        notificationBuilder.setContentIntent(pendingIntent);
        // Tapping the notification fires the PendingIntent and removes the notification.
        notificationBuilder.setAutoCancel(true);

        return notificationBuilder.build();
    }

    public Notification getForegroundNotification() {
        String channelId = getString(R.string.app_label) + getString(R.string.channel_foreground_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
        notificationBuilder.setColor(getColor(R.color.ic_launcher_background));
        // DecoratedCustomViewStyle keeps the system header and icon around the custom content
        // view.
        notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        notificationBuilder.setCustomContentView(setNotificationView());

        // Auto-cancel is off, so tapping does not remove this notification.
        notificationBuilder.setAutoCancel(false);

        return notificationBuilder.build();
    }

    /**
     * The content is computed once when the view is built, so the day count stays as it was until
     * the notification is rebuilt.
     */
    public RemoteViews setNotificationView() {
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_custom);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task, discarding any existing
        // activities in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Date startDate;
        long diffDate;
        String strDiff;
        String strStartDate = MApp.getMAppContext().getDataManager().getPrefString(Definition.SMOKE_START_DATE, "");
        // With no stored start date the day-count view is hidden and the generic message is shown.
        if (strStartDate.length() == 0) {
            notificationLayout.setViewVisibility(R.id.textDDay, View.GONE);
            notificationLayout.setTextViewText(R.id.textMessage, getString(R.string.notification_message));
        } else {
            //dateformat
            try {
                // The stored value must match "yyyy-MM-dd HH:mm:ss"; a value that fails to parse
                // falls back to the current time, so the difference is taken from now to now.
                startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse(strStartDate);
            } catch (ParseException e) {
                e.printStackTrace();
                startDate = new Date();
            }
            diffDate = UtilManager.getDiffDate(startDate, new Date());
            // The shown text is getDiffDay's result followed by the notification_unit string.
            strDiff = UtilManager.getDiffDay(diffDate) + getString(R.string.notification_unit);

            notificationLayout.setViewVisibility(R.id.textDDay, View.VISIBLE);
            notificationLayout.setTextViewText(R.id.textDDay, strDiff);
            notificationLayout.setTextViewText(R.id.textMessage, getString(R.string.notification_message_ing));
        }

        // The click target is the whole layoutNoti container, so a tap anywhere on the custom view
        // opens MainActivity.
        notificationLayout.setOnClickPendingIntent(R.id.layoutNoti, pendingIntent);

        return notificationLayout;
    }
}
