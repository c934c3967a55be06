/*
 * Draws a smaller variant of the home screen widget that shows only whole days since the stored
 * quit start and a marker while the stored NEW_DATE is not today. updateAppWidget rebuilds the
 * views from preferences and the clock on each call. onUpdate runs it for the ids the system
 * passes, and onReceive runs it for every instance of this provider on REFRESH_LOAD or an options
 * change before passing the intent on. Tapping the home button, the date or the day count opens
 * MainActivity.
 */
package com.pelrivik.stopsmoking.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.activity.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class SmokingWidget2 extends AppWidgetProvider {

    /**
     * Same action string as the other widget provider, so that one broadcast action triggers a
     * redraw in either provider that receives it.
     */
    public static final String REFRESH_LOAD =
            "com.pelrivik.stopsmoking.REFRESH_LOAD";
    
    //클릭이벤트에 사용하기 위한 변수
    public static final String DATE_ACTION = "com.pelrivik.stopsmoking.DATE_ACTION";

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
    	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_smoking2);
    	// 새로운 MainActivity를 띄우는 인텐트 정의
        Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK lets the launch start from the widget's non-activity context; CLEAR_TASK makes
		// MainActivity open in a fresh task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(DATE_ACTION);
        PendingIntent pendingIntent;
		// From API 31 mutability must be declared, and this PendingIntent is immutable. Request
		// code 0 with the same intent for all ids lets FLAG_UPDATE_CURRENT share one
		// PendingIntent.
		if(Build.VERSION.SDK_INT>=31){
			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

    	views.setOnClickPendingIntent(R.id.btnHome, pendingIntent);
    	views.setOnClickPendingIntent(R.id.textFromDate, pendingIntent);
    	views.setOnClickPendingIntent(R.id.textTimeDay, pendingIntent);
    	
    	
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        String strStartDate = MApp.getMAppContext().getDataManager().getPrefString(Definition.SMOKE_START_DATE, "");
        Date start_date;
		try {
			// An empty or unreadable stored date falls back to now, giving 0 days.
			start_date = sdf.parse(strStartDate);
		} catch (ParseException e) {
			e.printStackTrace();
			start_date = new Date();
		}
        Date now_date = new Date();
        
        long diff = UtilManager.getDiffDate(start_date, now_date);
        int dayPassed = UtilManager.getDiffDay(diff);
        // A future start date gives a negative count, which is shown as 0.
        if (dayPassed < 0) dayPassed = 0;
        String dayStr = String.format("%d", dayPassed);
        views.setTextViewText(R.id.textTimeDay, dayStr);
        
		UtilManager.ELog("SmokingWidget2", "updateAppWidget:" + strStartDate + ", diff:" + diff + ", dayStr:" + dayStr);

		SimpleDateFormat sdf_new = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		String now = sdf_new.format(now_date);
		String old = MApp.getMAppContext().getDataManager().getPrefString(Definition.NEW_DATE, "");
		// The marker stays visible while the stored date differs from today's, including when the
		// stored value is the empty default.
		if(!now.contentEquals(old)){
			views.setViewVisibility(R.id.imgNew, View.VISIBLE);
		}else{
			views.setViewVisibility(R.id.imgNew, View.GONE);
		}
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		UtilManager.ELog("SmokingWidget2", "onUpdate");
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
    
    @Override
	// 위젯에서 인텐트를 받을때마다 호출되는 리시버
    public void onReceive(Context context, Intent intent) {
		UtilManager.ELog("SmokingWidget2", "onReceive:" + intent.getAction());
    	// Both branches redraw every instance of this provider found by component name, rather
    	// than only an id carried in the intent.
    	if (intent.getAction().equals(REFRESH_LOAD)) {
            // 위젯을 업데이트 해준다.
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SmokingWidget2.class));
    		for (int appWidgetId : appWidgetIds) {
    			updateAppWidget(context, appWidgetManager, appWidgetId);
    		}
    	} else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
    		// 위젯 옵션(크기 등)이 변경되었을 때 위젯을 다시 그린다.
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SmokingWidget2.class));
    		for (int appWidgetId : appWidgetIds) {
    			updateAppWidget(context, appWidgetManager, appWidgetId);
    		}
    	}
        // Runs after the custom handling, so the base class still routes standard broadcasts such
        // as updates to onUpdate.
        super.onReceive(context, intent);
    }
}
