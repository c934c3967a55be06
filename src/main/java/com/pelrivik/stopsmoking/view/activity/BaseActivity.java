/*
 * Base screen for the app's activities. On creation it may let the window show over the lock
 * screen, requests portrait and colors the navigation bar black. It also gives subclasses helpers
 * to start and stop StopSmokingService behind the notification permission check, to test
 * permissions, decide on banners and build an AdView, and to open screens or popups, most with a
 * fade-in transition.
 */
package com.pelrivik.stopsmoking.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.service.StopSmokingService;
import com.pelrivik.stopsmoking.view.popup.PopupNotice;
import com.pelrivik.stopsmoking.view.popup.PopupSelection;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;

public class BaseActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Reads LOCKSCREEN_FRONT (default false) on each create. When it is set, the window may
		// show above the keyguard.
		if( MApp.getMAppContext().getDataManager().getPrefBoolean( Definition.LOCKSCREEN_FRONT, false ) )
		{
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
		}

		// The request goes through the override below.
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		getWindow().setNavigationBarColor(UtilManager.getColor(this, R.color.color_black));
	}

	/* Skipped on API 26; IllegalStateException is ignored*/
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		try {
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
				super.setRequestedOrientation(requestedOrientation);
			}
		} catch (IllegalStateException e) {

		}
	}

	/* 백그라운드 서비스 실행*/
	public void serviceStart() {
		// Nothing starts without notification permission. startForegroundService can throw
		// IllegalStateException, which is only logged.
		if(!checkNotiPermission()) return;
		try {
			Intent service = new Intent(this, StopSmokingService.class);
			startForegroundService(service);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/* 백그라운드 서비스 중지*/
	public void serviceStop() {
		// Also gated on notification permission, so without it a running service is not stopped
		// here.
		if(!checkNotiPermission()) return;
		Intent service = new Intent(this, StopSmokingService.class);
		stopService(service);
	}
	
    /* 퍼미션 체크
    0: Notification Enable
    1: Overlay Enable
    2: IgnoreBatteryOptimization
    */
	public boolean checkPermission(int action) {
		// Any action code not listed returns false.
		switch (action) {
			case 0:
				return checkNotiPermission();
			case 1:
				return Settings.canDrawOverlays(this);
			case 2:
				return checkIgnoreBatteryOptimization();
			default:
				break;
		}
		return false;
	}

	public boolean checkIgnoreBatteryOptimization() {

		PowerManager pm = (PowerManager)this.getSystemService(POWER_SERVICE);

		// True when the app is exempt from the system's battery optimization.
		boolean bPermission = pm.isIgnoringBatteryOptimizations(getPackageName());
		return bPermission;
	}

	public boolean checkNotiPermission() {
		// POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions count
		// as granted.
		if (Build.VERSION.SDK_INT < 33) {
			return true;
		}
		return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
	}

    ////////////////////////////////////////////////////////////////////////////////////////////
	/* Banner Enable check*/
	public boolean checkBannerEnable() {
		boolean adRemoveNV = MApp.getMAppContext().getDataManager().getPrefBoolean( Definition.AD_ENABLE, false );

		// remainTime is 24 minus UtilManager.getDiffHour(expire, now); a diff of 5 gives 19. While
		// remainTime is positive the method returns false, otherwise it returns the stored
		// AD_ENABLE flag (default false). With no stored time remainTime stays 0, so only the flag
		// decides.
		int remainTime = 0;
		String adRemoveExpireTime = MApp.getMAppContext().getDataManager().getPrefString( Definition.AD_REMOVE_TIME, "" );
		if(adRemoveExpireTime.length() > 0){
			Date expire = UtilManager.stringToDate(adRemoveExpireTime);
			Date now = new Date();
			remainTime = 24 - UtilManager.getDiffHour(expire, now);
		}
		UtilManager.ELog("TAG", "remainTime : " + remainTime);
		if(remainTime > 0) {
			return false;
		}else{
			return adRemoveNV;
		}
	}

	/* Banner Adview*/
	private AdSize getAdSize(){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts the screen width to dp for the adaptive banner; 1080 px at density 2.625 gives
		// 411 dp.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	public AdView getAdView(Context context){
		// Only sets the size and unit id and does not load an ad; the caller adds the view and
		// loads it. DEBUG_MODE switches to the test unit id.
		AdView mAdView = new AdView(context);

		mAdView.setAdSize(getAdSize());
		String AD_ID = getString(R.string.admob_banner);
		if(Definition.DEBUG_MODE){
			AD_ID = getString(R.string.admob_test_banner);
		}
		UtilManager.ELog("TAG","Admob BANNER AD_ID:" + AD_ID);
		mAdView.setAdUnitId(AD_ID);
		return mAdView;
	}


	/* Activity Switching*/
	public void moveToActivity( Context context, Class<?> cls )
	{
		Intent intent = new Intent( context, cls );
		// With CLEAR_TOP and SINGLE_TOP, an instance of cls already in the task is brought
		// forward, the screens above it are closed, and it receives the intent instead of a new
		// instance being made. NO_USER_ACTION keeps the current screen from getting
		// onUserLeaveHint.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION );

		startActivity( intent );
	}

	public void moveToActivityForResult( Intent intent, int requestCode )
	{
		startActivityForResult( intent, requestCode );
		// The fade-in is set right after the start call so it applies to this transition.
		overridePendingTransition(R.anim.fade_in, 0);
	}

	/*Move To Activity for result*/
	public void moveToActivityForResult( Context context, Class<?> cls, int requestCode )
	{
		Intent intent = new Intent( context, cls );
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION );
		startActivityForResult( intent, requestCode );
		overridePendingTransition(R.anim.fade_in, 0);
	}

	public void moveToNoticeActivity( Context context, String Title, String Message, String mCloseButton, int requestCode, boolean isLagePopup)
	{
		Intent intent = new Intent( context, PopupNotice.class );
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION );
		intent.putExtra( "PopupTitle", Title );
		intent.putExtra( "PopupMessage", Message );
		intent.putExtra( "PopupCloseButton", mCloseButton );

		// PopupSize is only added when true, so otherwise the popup finds it absent.
		if(isLagePopup) {
			intent.putExtra("PopupSize", true);
		}

		startActivityForResult( intent, requestCode );
		overridePendingTransition(R.anim.fade_in, 0);
	}

	/*Move To Popup Activity*/
	public void moveToPopupActivity( Context context, String Title, String mMessage, String mButton1, String mButton2, int requestCode )
	{
		Intent intent = new Intent( context, PopupSelection.class );
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION );
		intent.putExtra( "PopupTitle", Title );
		intent.putExtra( "PopupMessage", mMessage );
		intent.putExtra( "PopupFirstButton", mButton1 );
		intent.putExtra( "PopupSecondButton", mButton2 );

		// Unlike the other helpers, this one sets no fade-in transition.
		startActivityForResult( intent, requestCode );
	}
}
