/*
 * Repeats the boot handling for this app's own update. It acts only on ACTION_PACKAGE_REPLACED
 * whose package: data URI names this app, and only when notifications may be posted. It restarts
 * the alarm and the foreground StopSmokingService. If the reminder is on and overlay permission or
 * battery exemption is missing, it clears the settings-guide flag and posts a notification that
 * opens MainActivity.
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

/**
 * 패키지 수신 Receiver
 */
public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Performs the same restart and permission prompt as BootReceiver, but only for
        // ACTION_PACKAGE_REPLACED of this app. Any other action or package falls through untouched.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) && intent.getData() != null
                && context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
            // Without notification permission on Android 13 and later, even a matching update
            // event leaves the alarm and service untouched.
            if(checkNotiPermission(context)) {
                UtilManager.ELog("PackageReceiver", "PackageReceiver Start");
                AlarmController.getInstance(context).startAlarm(false);

                // A refused foreground start is caught so the permission prompt below still runs.
                try {
                    context.startForegroundService(new Intent(context, StopSmokingService.class));

                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
                boolean fullPermission = false;

                // Default 1 treats a never-saved reminder setting as enabled.
                int remindOnflag = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.REMIND_FLAG, 1);

                // 1: overlay permission, 2: battery optimization exemption
                boolean p1 = checkPermission(1, context);
                boolean p2 = checkPermission(2, context);
                if (p1 && p2) fullPermission = true;

                // The prompt needs both a nonzero flag and at least one missing permission. With
                // flag 1, overlay missing and battery exemption granted, p1 is false, so the
                // notification is sent.
                if (remindOnflag != 0 && !fullPermission) {
                    MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.SETTING_GUIDE_OPEN, false);
                    sendNotification(context, context.getString(R.string.permission_noti), context.getString(R.string.permission_noti_message));
                }
            }
        }
    }

    /**
     * Codes match BootReceiver: 1 for overlay and 2 for battery exemption. Any other value yields
     * false.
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

    /**
     * Returns true on versions before Android 13, where posting notifications needs no runtime
     * grant.
     */
    public boolean checkNotiPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13.0 이상
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
        return true;
    }

    private void sendNotification(Context context, String title, String message) {
        NotificationHelper notiHelper;
        // Shares the NOTIFICATION_FCM id with BootReceiver, so a prompt from either receiver
        // replaces one already shown by the other.
        int requestCode = Definition.NOTIFICATION_FCM;
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra(Definition.REQUEST_CODE, requestCode);
        PendingIntent pendingIntent;
        // Android 12 and later reject a PendingIntent without a mutability flag, so FLAG_MUTABLE
        // is added only there.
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
