/*
 * Draws a home screen widget that shows whole days since the stored quit start, cigarettes not
 * smoked and money saved since then, and a marker while the stored NEW_DATE is not today.
 * updateAppWidget rebuilds all of it from preferences and the clock, so each call stands on its
 * own. onUpdate runs it for the ids the system passes. onReceive runs it for every instance of
 * this provider on REFRESH_LOAD or an options change, then hands the intent to the base class.
 * Tapping the home button, the date or the day count opens MainActivity.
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class SmokingWidget extends AppWidgetProvider {

    /**
     * Custom broadcast action that makes onReceive redraw every instance of this widget.
     */
    public static final String REFRESH_LOAD =
            "com.pelrivik.stopsmoking.REFRESH_LOAD";
    
    //클릭이벤트에 사용하기 위한 변수
    public static final String DATE_ACTION = "com.pelrivik.stopsmoking.DATE_ACTION";

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
		UtilManager.ELog("SmokingWidget", "updateAppWidget");
        // Construct the RemoteViews object
    	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_smoking);
    	// 새로운 MainActivity를 띄우는 인텐트 정의
        Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK is needed to start an activity from the widget's non-activity context; together
		// with CLEAR_TASK it makes MainActivity open in a fresh task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(DATE_ACTION);
        PendingIntent pendingIntent;
		// From API 31 a PendingIntent must declare mutability, and this one is declared mutable.
		// Request code 0 and the same intent for every widget id mean FLAG_UPDATE_CURRENT reuses
		// one PendingIntent.
		if(Build.VERSION.SDK_INT>=31){
			pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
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
			// An empty or unreadable stored date falls back to now, so every count shows 0.
			start_date = sdf.parse(strStartDate);
		} catch (ParseException e) {
			e.printStackTrace();
			start_date = new Date();
		}
        Date now_date = new Date();
        
        long diff = UtilManager.getDiffDate(start_date, now_date);
        int dayPassed = UtilManager.getDiffDay(diff);
        // A start date in the future gives a negative count, which is shown as 0.
        if (dayPassed < 0) dayPassed = 0;
        String dayStr = String.format("%d", dayPassed);
        views.setTextViewText(R.id.textTimeDay, dayStr);
        
		UtilManager.ELog("SmokingWidget", "updateAppWidget:" + strStartDate + ", diff:" + diff + ", dayStr:" + dayStr);

        // Converts the difference to seconds to match the per-second rates below, which use 86400
        // seconds a day.
        diff = diff / 1000;
        DecimalFormat df = new DecimalFormat("###,###");
        
        float smoking_num = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.SMOKING_NUM_FOR_DAY, 10);
        // Per-second rate: with 10 a day it is 10 / 86400, so after 3 days (259200 s) the result
        // is about 30, truncated by the int cast.
        float smoke_avoid = smoking_num / (24 * 60 * 60);
        int smoke_not = (int)(smoke_avoid * diff);
		views.setTextViewText(R.id.textSmokingNum, df.format(smoke_not));

        //smoking_price
    	float smoking_price = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.SMOKING_PRICE, 4500);
    	// The price is treated as per 20 cigarettes, so 10 a day at 4500 gives 2250 a day, and 3
    	// days save about 6750.
    	float day_price = smoking_num / 20.0f * smoking_price;
    	float sec_price = day_price / (24 * 60 * 60);
    	int price_save = (int)(diff * sec_price);
		views.setTextViewText(R.id.textSmokingPrice, df.format(price_save));
		
    	SimpleDateFormat sdf_new = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		String now = sdf_new.format(now_date);
		String old = MApp.getMAppContext().getDataManager().getPrefString(Definition.NEW_DATE, "");
		// The marker shows whenever the stored date differs from today's, including when none was
		// stored yet.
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
		UtilManager.ELog("SmokingWidget", "onUpdate");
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
    public void onReceive(Context context, Intent intent) {
		UtilManager.ELog("SmokingWidget", "onReceive:" + intent.getAction());
    	if (intent.getAction().equals(REFRESH_LOAD) || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    		// Redraws every instance of this provider found by component name, not just one id
    		// from the intent.
    		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SmokingWidget.class));
    		for (int appWidgetId : appWidgetIds) {
    			updateAppWidget(context, appWidgetManager, appWidgetId);
    		}
    	}
        // Called in every case, so the base class still routes standard widget broadcasts such as
        // updates to onUpdate.
        super.onReceive(context, intent);
    }
}
