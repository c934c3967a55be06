/*
 * Reacts to whatever broadcast it receives, because onReceive never checks the action. It does so
 * only when the app may post notifications. In that case it restarts the alarm through
 * AlarmController and starts StopSmokingService in the foreground. When the stored reminder flag
 * is nonzero and either overlay permission or battery-optimization exemption is missing, it resets
 * the settings-guide flag and posts a notification that opens MainActivity.
 */
package com.pelrivik.stopsmoking.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.alarm.AlarmController;
import com.pelrivik.stopsmoking.alarm.NotificationHelper;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.activity.MainActivity;

public class BootReceiver extends BroadcastReceiver {

    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // On Android 13 and later without POST_NOTIFICATIONS, the whole receiver does nothing,
        // including the alarm restart and the service start.
        if(checkNotiPermission(context)) {
            UtilManager.ELog("BootReceiver", "BootReceiver Start");
            AlarmController.getInstance(context).startAlarm(false);

            // startForegroundService can throw IllegalStateException when the system refuses the
            // start. Catching it keeps the permission check below running, and the alarm started
            // above stays set.
            try {
                context.startForegroundService(new Intent(context, StopSmokingService.class));
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
            boolean fullPermission = false;

            // A default of 1 means a reminder flag that was never stored counts as on.
            int remindOnflag = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.REMIND_FLAG, 1);

            // 1: overlay permission, 2: battery optimization exemption
            boolean p1 = checkPermission(1, context);
            boolean p2 = checkPermission(2, context);

            if (p1 && p2) fullPermission = true;

            // Example: flag 1 with overlay granted but no battery exemption gives p2 false and
            // fullPermission false, so the notification is posted. A flag of 0 suppresses it
            // whatever the permissions are.
            if (remindOnflag != 0 && !fullPermission) {
                MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.SETTING_GUIDE_OPEN, false);
                sendNotification(context, context.getString(R.string.permission_noti), context.getString(R.string.permission_noti_message));
            }
        }
    }

    /**
     * Type 1 checks overlay permission and type 2 checks battery-optimization exemption; any other
     * code returns false.
     */
    public boolean checkPermission(int type, Context context) {
        switch (type) {
            case 1:
                return Settings.canDrawOverlays(context);
            case 2:
                return checkIgnoreBatteryOptimization(context);
            default:
                return false;
        }
    }

    public boolean checkIgnoreBatteryOptimization(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public boolean checkNotiPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13.0 이상
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
        // Below Android 13 there is no runtime notification permission to check, so the result is
        // true.
        return true;
    }

    /**
     * Shows a notification that opens the main screen.
     *
     * @param context context
     * @param title   title
     * @param message message
     */
    private void sendNotification(Context context, String title, String message) {
        NotificationHelper notiHelper;
        // NOTIFICATION_FCM serves as both the PendingIntent request code and the notification id.
        // A repeat call replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the
        // extras of the pending intent.
        int requestCode = Definition.NOTIFICATION_FCM;
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra(Definition.REQUEST_CODE, requestCode);
        PendingIntent pendingIntent;
        // From Android 12 (S) a PendingIntent must declare its mutability; this branch declares it
        // mutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notiHelper = NotificationHelper.getInstance(context);
        Notification notification = notiHelper.getNotification(pendingIntent, title, message, requestCode, 0);
        notiHelper.getNotiManager().notify(requestCode, notification);
    }
}
