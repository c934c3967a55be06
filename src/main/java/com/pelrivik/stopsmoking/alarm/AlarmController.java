/*
 * Schedules the system broadcast that refreshes the widgets and the ongoing notification.
 * setSystemAlarm builds one PendingIntent aimed at AlarmReceiver, tagged with NOTIFICATION_SYSTEM,
 * and either fires it once at the start of the next minute or repeats it daily from the next
 * midnight. The receiver reacts only to that tag, so the extra and request code here must match
 * its check.
 */
package com.pelrivik.stopsmoking.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;

import java.util.Calendar;

public class AlarmController extends ContextWrapper {

    public static final String TAG = "AlarmController";

    private static AlarmController aInstance;

    private AlarmController(Context base) {
        super(base);
    }

    /**
     * Not synchronized; the first context passed is kept and later arguments are ignored.
     */
    public static AlarmController getInstance(Context base) {
        if (aInstance == null)
            aInstance = new AlarmController(base);

        return aInstance;
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    @SuppressLint("ObsoleteSdkInt")
    private long getTimeMills(int hour, int min, boolean isNext) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar now = Calendar.getInstance();
        if (now.after(calendar)) {
            if (isNext)
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            else
                return -1;
        }
        UtilManager.ELog(TAG, "getTimeMills:" + now.getTime() + "," + calendar.getTime());

        return calendar.getTimeInMillis();
    }

    private long getTimeMillsNow() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        // Calendar is lenient, so minute 59 + 1 rolls into the next hour; at 14:30:45 the result
        // is 14:31:00.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        UtilManager.ELog(TAG, "getTimeMills:" + calendar.getTime());

        return calendar.getTimeInMillis();
    }

    @SuppressLint({"UnspecifiedImmutableFlag", "ObsoleteSdkInt"})
    public void setSystemAlarm(boolean isNow) {
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.putExtra(Definition.REQUEST_CODE, Definition.NOTIFICATION_SYSTEM);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code and FLAG_UPDATE_CURRENT give the same PendingIntent on each call, so a
            // new alarm replaces the previous one instead of adding a second.
            pendingIntent = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_SYSTEM, alarmIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_SYSTEM, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (isNow) {
            getAlarmManager().set(AlarmManager.RTC_WAKEUP, getTimeMillsNow(), pendingIntent);
        } else {
            // With isNext true this never returns -1, so the daily alarm is always set for the
            // coming midnight.
            long timeMills = getTimeMills(0, 0, true);
            if (timeMills != -1)
                getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, timeMills, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    public void startAlarm(boolean isNow) {
        setSystemAlarm(isNow);
    }
}
