/*
 * Sticky foreground service that owns the app's receivers. On create and on every start, it
 * registers the screen, package and local pop receivers, each at most once because of its
 * null-field guard, and then posts its foreground notification. The pop receiver maps
 * REMIND_START_ACTION to managePopup, which opens MainActivity 200 ms later unless overlay
 * permission is missing, today is the stored off date or the flag is not 1. NOTI_RELOAD_ACTION
 * reposts the notification. onDestroy unregisters everything and stops the executor.
 */
package com.pelrivik.stopsmoking.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.alarm.NotificationHelper;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StopSmokingService extends Service {

    public static final String TAG = "StopSmokingService";
    ScreenReceiver sReceiver;
    BroadcastReceiver popReceiver;
    PackageReceiver pReceiver;
    /**
     * Single-thread scheduler for the pending popup. It is replaced on each popup request and set
     * to null on destroy.
     */
    ScheduledExecutorService service;
    Runnable runnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerScreenReceiver();
        registerPackageReceiver();
        registerPopReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null checks mirror the register guards, so only receivers that were actually
        // registered get unregistered.
        if (sReceiver != null) unregisterReceiver(sReceiver);
        if (pReceiver != null) unregisterReceiver(pReceiver);
        if (popReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(popReceiver);

        if (service != null) service.shutdownNow();
        this.runnable = null;
        this.service = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UtilManager.ELog(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);

        // Calling the register methods again is harmless, because each returns early once its
        // field is set.
        registerScreenReceiver();
        registerPackageReceiver();
        registerPopReceiver();

        // A service started with startForegroundService must call startForeground soon after, so
        // it is called on every start command.
        notiUpdate();

        // START_STICKY asks the system to recreate the service after it is killed, and to call
        // this method again with a null intent.
        return START_STICKY;
    }

    public void managePopup() {
        // Without overlay permission no popup is scheduled at all.
        if (!Settings.canDrawOverlays(this))
            return;

        // Shutting down the earlier executor cancels a popup still waiting. Several screen-off
        // events in quick succession therefore give one launch, 200 ms after the last.
        if (service != null){
            service.shutdownNow();
            this.service = null;
        }

        // The same Runnable is reused across executors; only the executor is recreated.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    startDDay();
                }
            };
        }
        this.service = new ScheduledThreadPoolExecutor(1);
        service.schedule(runnable, 200, TimeUnit.MILLISECONDS);
    }

    public void startDDay() {
        Date now = new Date();
        // The stored REMIND_OFF_DATE must use this exact pattern under the default locale for the
        // comparison below to match. This method runs on the executor thread, not the main thread.
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        String nowStr = df.format(now);
        // Reminder was switched off for today
        if (nowStr.contentEquals(MApp.getMAppContext().getDataManager().getPrefString(Definition.REMIND_OFF_DATE, ""))) return;

        int remindOnflag = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.REMIND_FLAG, 1);
        if (remindOnflag == 1) {
            Intent popWidget = new Intent(this, MainActivity.class);
            // NEW_TASK is required to start an activity from a service context. CLEAR_TASK
            // replaces any existing MainActivity task with a fresh one.
            popWidget.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(popWidget);
        }
    }

    public void notiUpdate() {
        try {
            startForeground(Definition.NOTIFICATION_FOREGROUND, NotificationHelper.getInstance(this).getForegroundNotification());
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    public void registerScreenReceiver() {
        if (sReceiver == null) {
            sReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            // Screen-on and user-present events are delivered too, although ScreenReceiver acts
            // only on screen off.
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(sReceiver, filter);
        }
    }

    public void registerPackageReceiver() {
        if (pReceiver == null) {
            pReceiver = new PackageReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI, so the filter needs this scheme to
            // match any of them.
            filter.addDataScheme("package");
            registerReceiver(pReceiver, filter);
        }
    }

    public void registerPopReceiver() {
        if (popReceiver == null) {
            popReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the two registered actions are handled; anything else is ignored.
                    if (intent.getAction().equals(Definition.REMIND_START_ACTION)) {
                        UtilManager.ELog(TAG, "popReceiver : REMIND_START_ACTION");
                        managePopup();
                    } else if (intent.getAction().equals(Definition.NOTI_RELOAD_ACTION)) {
                        UtilManager.ELog(TAG, "popReceiver : NOTI_RELOAD_ACTION");
                        notiUpdate();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Definition.REMIND_START_ACTION);
            filter.addAction(Definition.NOTI_RELOAD_ACTION);
            LocalBroadcastManager.getInstance(this).registerReceiver(popReceiver, filter);
        }
    }
}
