/*
 * Receives Firebase Cloud Messaging tokens and messages. A new token is saved in preferences
 * together with a registered flag. An incoming message's title and body come from the notification
 * payload if present, otherwise from the data map, with string resources filling any missing
 * field, and are shown as a notification that opens MainActivity.
 */
package com.pelrivik.stopsmoking.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.view.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class FCMService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {

        Log.e("FCMIntentService", "FCM:" + token);
        // Relies on MApp.onCreate having run, since getMAppContext() throws otherwise.
        MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.FCM_REGISTRATION, true);
        MApp.getMAppContext().getDataManager().setPrefString(Definition.FCM_VALUE, token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        final String fcmTitle;
        final String fcmContent;

        // A message without a notification block is read from its data map under the keys "title"
        // and "body".
        if (remoteMessage.getNotification() == null) {
            fcmTitle = remoteMessage.getData().get("title") == null ? getString(R.string.app_name) : remoteMessage.getData().get("title");
            fcmContent = remoteMessage.getData().get("body") == null ? getString(R.string.alarm_default_dday) : remoteMessage.getData().get("body");
        } else {
            // Each null field falls back on its own, so a message with only a body gets the app
            // name as its title.
            fcmTitle = remoteMessage.getNotification().getTitle() == null ? getString(R.string.app_name) : remoteMessage.getNotification().getTitle();
            fcmContent = remoteMessage.getNotification().getBody() == null ? getString(R.string.alarm_default_dday) : remoteMessage.getNotification().getBody();
        }

        sendNotification(fcmTitle, fcmContent);
    }

    private void sendNotification(String titleText, String messageText) {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra(Definition.REQUEST_CODE, Definition.NOTIFICATION_FCM);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Using NOTIFICATION_FCM as request code with FLAG_UPDATE_CURRENT means each message
            // updates the same PendingIntent's extras.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), Definition.NOTIFICATION_FCM, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), Definition.NOTIFICATION_FCM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationHelper notificationHelper = NotificationHelper.getInstance(this);
        Notification notification = notificationHelper.getNotification(pendingIntent, titleText, messageText, Definition.NOTIFICATION_FCM, 0);
        // Posting under the fixed id NOTIFICATION_FCM replaces any earlier message notification
        // instead of adding another.
        notificationHelper.getNotiManager().notify(Definition.NOTIFICATION_FCM, notification);
    }
}
