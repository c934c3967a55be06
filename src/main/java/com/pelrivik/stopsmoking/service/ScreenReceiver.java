/*
 * Watches screen events and acts only on screen off. When the reminder flag is 1, it sends a local
 * REMIND_START_ACTION broadcast, which StopSmokingService's pop receiver turns into a delayed
 * popup. Before that, a pending lock-screen request resets the flag to 1 and is cleared.
 */
package com.pelrivik.stopsmoking.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;

/**
 * 소등/기동 수신 Receiver
 */
public class ScreenReceiver extends BroadcastReceiver {

    public static final String TAG = "ScreenReceiver";
    Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {
        ctx = context;
        // Default 1 means an unset reminder flag counts as on.
        int remindOnflag = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.REMIND_FLAG, 1);

        // A pending lock screen request turns the reminder back on once
        boolean lockscreen = MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.LOCKSCREEN, false);
        // This runs for every action received, including screen on, so the one-shot reset happens
        // on whichever event comes first.
        if (lockscreen) {
            MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.LOCKSCREEN, false);
            remindOnflag = 1;
            MApp.getMAppContext().getDataManager().setPrefInteger(Definition.REMIND_FLAG, 1);
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            UtilManager.ELog(TAG, "ACTION_SCREEN_OFF");

            // Only the exact value 1 starts the reminder; 0 or any other stored value does
            // nothing.
            if (remindOnflag == 1) {
                startRemind(context);
            }
        }
    }

    public void startRemind(Context context) {
        UtilManager.ELog(TAG, "startRemind");
        // LocalBroadcastManager delivers only inside this process, so the request reaches the
        // service only while its pop receiver is registered.
        Intent intent = new Intent(Definition.REMIND_START_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
