/*
 * Handles the scheduled alarm broadcast. When the request-code extra equals NOTIFICATION_SYSTEM,
 * it asks both home-screen widgets to reload and, if notifications are permitted, sends an in-app
 * broadcast that asks listeners to rebuild the notification.
 */
package com.pelrivik.stopsmoking.alarm;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.widget.SmokingWidget;
import com.pelrivik.stopsmoking.view.widget.SmokingWidget2;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String TAG = "AlarmReceiver";

    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;

        // An intent with no extras cannot carry the request code, so it is ignored.
        if (intent.getExtras() == null)
            return;

        // getInt returns 0 when the key is absent, which then fails the NOTIFICATION_SYSTEM check
        // below.
        int nReqCode = intent.getExtras().getInt(Definition.REQUEST_CODE);
        UtilManager.ELog(TAG, "onReceive:" + new Date() + ", reqCode:" + nReqCode);

        if (nReqCode == Definition.NOTIFICATION_SYSTEM) {
            updateWidget(mContext);

            updateNoti(mContext);
        }
    }


    public boolean checkNotiPermission(Context context) {

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;

    }

    public void updateNoti(Context context) {
        if (checkNotiPermission(context)) {
            UtilManager.ELog(TAG, "updateNoti");
            // LocalBroadcastManager only reaches receivers registered inside this process, so
            // nothing reloads if no such listener is registered.
            Intent refreshIntent = new Intent(Definition.NOTI_RELOAD_ACTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
        }
    }

    public void updateWidget(Context context) {
        UtilManager.ELog(TAG, "updateWidget");
        // Explicit intents with a custom action go to each widget provider directly; both
        // providers are expected to handle this action.
        Intent widget1 = new Intent(context, SmokingWidget.class);
        widget1.setAction("com.pelrivik.stopsmoking.REFRESH_LOAD");
        context.sendBroadcast(widget1);

        Intent widget2 = new Intent(context, SmokingWidget2.class);
        widget2.setAction("com.pelrivik.stopsmoking.REFRESH_LOAD");
        context.sendBroadcast(widget2);
    }
}
