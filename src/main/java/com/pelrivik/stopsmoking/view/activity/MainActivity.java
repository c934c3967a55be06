/*
 * Runs the app's main quit-smoking screen: a live count of time without smoking, the cigarettes
 * and money saved, a health-progress step, a lock-screen style clock and background, a comment
 * feed and a banner ad. onCreate builds the views, then either opens the registration popup or
 * runs initValues, which starts the alarm, counts app opens, walks the permission popups and sets
 * visibility from preferences. onResume drives the live part: it may show an update notice,
 * otherwise it starts a one-second executor whose handler redraws the counters, and once per
 * calendar day it asks the server for app info before loading comments. Every popup is launched
 * for a result and its outcome comes back through onActivityResult, while preferences in the app's
 * data manager hold the state shared across launches, widgets and this screen.
 */
package com.pelrivik.stopsmoking.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.alarm.AlarmController;
import com.pelrivik.stopsmoking.container.CommentAdapter;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.model.Request.AppInfo;
import com.pelrivik.stopsmoking.model.Request.FCMRegister;
import com.pelrivik.stopsmoking.model.Request.GetComment;
import com.pelrivik.stopsmoking.model.Response.RAppInfo;
import com.pelrivik.stopsmoking.model.Response.RFCMRegister;
import com.pelrivik.stopsmoking.model.Response.RGetComment;
import com.pelrivik.stopsmoking.network.RManager.RetrofitManager;
import com.pelrivik.stopsmoking.view.popup.PopupNotice;
import com.pelrivik.stopsmoking.view.popup.PopupPermissionBattery;
import com.pelrivik.stopsmoking.view.popup.PopupPermissionNoti;
import com.pelrivik.stopsmoking.view.popup.PopupPermissionOverlay;
import com.pelrivik.stopsmoking.view.popup.PopupPermissionRetry;
import com.pelrivik.stopsmoking.view.popup.PopupRegister;
import com.pelrivik.stopsmoking.view.popup.PopupSelection;
import com.pelrivik.stopsmoking.view.popup.PopupSideMenu;
import com.pelrivik.stopsmoking.view.popup.PopupTimeSetting;
import com.pelrivik.stopsmoking.view.widget.SmokingWidget;
import com.pelrivik.stopsmoking.view.widget.SmokingWidget2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

/**
 * Permission checks, the notification-permission check, serviceStart, checkBannerEnable and
 * getAdView are called unqualified and are not defined here, so they resolve through BaseActivity;
 * the methods below depend on them.
 */
public class MainActivity extends BaseActivity{

    public static final String TAG = "MainActivity";

    /**
     * Looked up in startBannerAd rather than in initView, so it is set only once initValues has
     * run; checkAdEnable dereferences it and so depends on that order.
     */
    RelativeLayout layoutAdView;

    //Lock UI
    TextView textTimeDay, textTimeHours, textTimeMin, textTimeSec;
    /**
     * These indicator and label views only get the normal font in initView; this class never
     * writes their text.
     */
    TextView textTimeIndi1, textTimeIndi2, textTimeIndi3;
    TextView textTimeLabelDay;
    TextView textTimeLabelHours, textTimeLabelMin, textTimeLabelSec;
    /**
     * Written only by setCurrentTime, which runs on resume, so the clock and date shown are a
     * snapshot from the last resume rather than ticking with the counters.
     */
    TextView textLockTime, textLockDate;
    /**
     * Shown in place of the comment list when COMMENT_ENABLE is true; its text comes from the
     * comment response, or a sample string when the response has none.
     */
    TextView textGoodWord;
    /**
     * Target of every Glide load in setBackgroundImg, whether from a custom file or a bundled
     * drawable.
     */
    ImageView imgLockBG;
    /**
     * Overlay above the background that setBackgroundImg makes visible first and then hides only
     * for presets 1 to 5.
     */
    RelativeLayout frontBG;

    //Smoking State UI
    TextView textFromDate;
    TextView textFromSmokingNum, textSmokingNum, textSmokingNumUnit;
    TextView textFromSmokingPrice, textSmokingPrice, textSmokingPriceUnit;
    /**
     * Shows total elapsed minutes as a percent of the current health step's upper threshold,
     * rewritten on each tick.
     */
    TextView textHealthPercent;

    //Lock Button UI
    Button btnMore, btnHide, btnSmokeStart;
    Button btnLockMenu, btnLockClose;
    Button btnHealthInfo, btnRecord;

    //Health UI
    TextView textSmokingState;
    /**
     * lineHealth's width is set from the health percent each tick; lineHealthBG is only looked up
     * and never changed here.
     */
    View lineHealth, lineHealthBG;
    RelativeLayout layoutHealthInfo;

    //Comment
    RecyclerView listComment;
    LinearLayoutManager linearLayoutManager;
    /**
     * Its contents are replaced wholesale by getCommentNext after each successful comment request;
     * it starts empty.
     */
    CommentAdapter commentAdapter;

    /**
     * Single-thread executor created in startCount and shut down in stopCount; a null value means
     * the counter is not running.
     */
    ScheduledExecutorService counter;
    /**
     * Created on the main thread so its handleMessage, which redraws the counters, runs on the UI
     * thread even though the executor posts from a worker thread.
     */
    Handler handler;
    /**
     * Self-rescheduling task that posts to the handler once a second; nulled together with the
     * handler in stopCount.
     */
    Runnable runnable;

    /**
     * Set from preferences in onResume or from the server in appInfoNext, and opened when the
     * update notice returns OK.
     */
    String update_url;

    /**
     * Snapshot of the money saved, refreshed by every setDDayUntilTest call and written to the
     * record when the user ends a run.
     */
    int current_price;
    /**
     * Snapshot of the cigarette count, refreshed the same way as current_price and recorded
     * alongside it.
     */
    int current_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Init UI resources
        initView();

        //Set button listener
        setBtnClickListener();

        //set background image
        setBackgroundImg();

        //1. 로그인 여부 검사
        boolean loginState = MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.LOG_IN_STATE, false);
        // Without a stored login the registration popup opens and initValues is deferred until its
        // result reports "Registered"; running it in both places would count the open twice and
        // add a second ad view. checkIntent still runs on the launch intent either way.
        if(loginState == false){
            moveToActivityForResult(PopupRegister.class, Definition.REQ_LOGIN_ACTIVITY);
        }else{
            //2. initValues -> PopupRegister.class 콜백
            initValues();
        }
        //3. 인탠트 처리
        checkIntent(getIntent());

    }

    private void initValues(){
        //1. 알람 시작
        AlarmController.getInstance(this).startAlarm(false);

        //2. app-open 정보 가져오기
        int open_num = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.OPEN_NUM, 0);
        // open_num is read before the increment, so the first launch stores 1 but passes 0 to
        // checkPrermissions; the ad check further down reads the stored, already incremented
        // count.
        MApp.getMAppContext().getDataManager().setPrefInteger(Definition.OPEN_NUM, (open_num + 1));

        //3. 권한 확인 -> PopupPermission 콜백
        checkPrermissions(open_num);

        //4. 댓글 설정에 따라 레이아웃 변경(보이기, 가리기)
        boolean comment_enable = MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.COMMENT_ENABLE, false);
        // When COMMENT_ENABLE is true the list is hidden, the good-word text shows and the button
        // offers to show comments; false shows the list. The btnHide listener repeats these three
        // view changes, so both places must stay in step.
        if(comment_enable == true){
            btnHide.setText(getString(R.string.comment_show));
            listComment.setVisibility(View.GONE);
            textGoodWord.setVisibility(View.VISIBLE);
        }else{
            btnHide.setText(getString(R.string.comment_hide));
            listComment.setVisibility(View.VISIBLE);
            textGoodWord.setVisibility(View.GONE);
        }

        //5. 금연시작일에 따라 버튼, 텍스트 변경.
        String start_date = MApp.getMAppContext().getDataManager().getPrefString(Definition.SMOKE_START_DATE, "");
        // An empty SMOKE_START_DATE means no run is in progress, so the button offers to start
        // one; otherwise it offers to record a failure. onActivityResult flips these same three
        // views after a run starts or stops.
        if(start_date.length() == 0){
            btnSmokeStart.setText(R.string.smoke_start);
            btnSmokeStart.setBackgroundResource(R.drawable.pink_button);
            textFromDate.setText(R.string.smoke_from_date_failed);
        }else{
            btnSmokeStart.setText(R.string.smoke_failed);
            btnSmokeStart.setBackgroundResource(R.drawable.stop_button);
            textFromDate.setText(R.string.smoke_from_date);
        }


        //7. 건강정보 on/off 설정
        boolean health_info = MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.HEALTH_INFO, true);
        // HEALTH_INFO defaults to true, so the health panel shows until the preference is turned
        // off; the side menu's refresh result applies the same check again.
        if(health_info){
            layoutHealthInfo.setVisibility(View.VISIBLE);
        }else{
            layoutHealthInfo.setVisibility(View.GONE);
        }

        //8. ad_enable_nv
        if(MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.INAPP_PURCHASED, false) == false
                && MApp.getMAppContext().getDataManager().getPrefInteger(Definition.OPEN_NUM, 0)> 5){
            // Ads turn on only when nothing was purchased and the stored open count, already
            // incremented above, exceeds 5: launches one to five leave AD_ENABLE false, and the
            // sixth stores 6 and sets it true. The flag is recomputed on every initValues call.
            MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.AD_ENABLE, true);
        }else{
            MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.AD_ENABLE, false);
        }

        //9. ad-banner
        startBannerAd();
    }

    /**
     * Each combination of the two inherited checks opens at most one popup: both failing opens the
     * combined retry popup, only check 1 failing opens the overlay popup, and only check 2 failing
     * opens the battery popup, the last two with PermissionRetry true. When both pass nothing
     * opens. Results come back through onActivityResult to resultPermissionPopup, which only shows
     * a toast.
     */
    public void checkRetry(){
        if(checkPermission(1) == false && checkPermission(2) == false){
            Intent i = new Intent(this, PopupPermissionRetry.class);
            moveToActivityForResult(i, Definition.REQ_RETRY_PERMISSIONS);
        }else if(checkPermission(1) == false && checkPermission(2) == true){
            Intent i = new Intent(this, PopupPermissionOverlay.class);
            i.putExtra("PermissionRetry", true);
            moveToActivityForResult(i, Definition.REQ_RETRY_OVERLAY);
        }else if(checkPermission(1) == true && checkPermission(2) == false){
            Intent i = new Intent(this, PopupPermissionBattery.class);
            i.putExtra("PermissionRetry", true);
            moveToActivityForResult(i, Definition.REQ_RETRY_BATTERY);
        }
    }

    /**
     * Notification channels are created before the inherited serviceStart so they exist by the
     * time it runs; this is reached only after the notification check has passed.
     */
    public void startMainService(){
        MApp.getMAppContext().createNotiChannels();
        serviceStart();
    }

    /**
     * The notification check gates the rest: failing it opens the notification popup and skips the
     * service. Once it passes, the service starts, and when both lock checks pass nothing more
     * happens. Otherwise the setting guide opens while SETTING_GUIDE_OPEN is still false; after
     * that the guide returns on scheduled opens, and on other launches checkRetry runs only once
     * REMIND_FLAG is nonzero, which resultPermissionPopup sets after a completed guide.
     */
    public void checkPrermissions(int open_num){
        if(checkNotiPermission() == true){
            startMainService();
            boolean lock_permission_flag = false;
            if(checkPermission(1) && checkPermission(2)){
                lock_permission_flag = true;
            }

            if(lock_permission_flag == false){
                if(MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.SETTING_GUIDE_OPEN, false) == false){
                    moveToActivityForResult(SettingGuideActivity.class, Definition.REQ_REMIND_GUIDE);
                }else{
                    // The guide is scheduled for open_num 5 and for every value ending in 9: 5, 9,
                    // 19 and 29 open it, while 14 gives 14 % 10 = 4 and falls through to the
                    // REMIND_FLAG check.
                    if(open_num == 5 || open_num%10 == 9){
                        moveToActivityForResult(SettingGuideActivity.class, Definition.REQ_REMIND_GUIDE);
                    }else{
                        int remind_flag = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.REMIND_FLAG, 0);
                        if(remind_flag != 0){
                            checkRetry();
                        }
                    }
                }

            }
        }else{
            // Its answer returns under REQ_NOTIFICATION_PERMISSION as the PopupSelectResult extra,
            // which onActivityResult passes to resultPermissionPopup.
            moveToActivityForResult(PopupPermissionNoti.class, Definition.REQ_NOTIFICATION_PERMISSION);
        }
    }

    /**
     * Reached only for popups that returned RESULT_OK. A granted notification permission re-enters
     * checkPrermissions with 0, which never matches the guide schedule because 0 is neither 5 nor
     * ends in 9. A refusal shows a guide notice instead. Retry results only produce a toast. A
     * completed guide sets REMIND_FLAG to 1, which lets later launches reach checkRetry.
     */
    public void resultPermissionPopup(int requestCode, boolean result){
        switch(requestCode){
            case Definition.REQ_NOTIFICATION_PERMISSION:
                if(result){
                    checkPrermissions(0);
                }else{
                    moveToNoticeActivity(getString(R.string.noti_guide_title), getString(R.string.noti_guide_message), getString(R.string.close),false,0);
                }
                break;
            case Definition.REQ_RETRY_PERMISSIONS:
            case Definition.REQ_RETRY_BATTERY:
            case Definition.REQ_RETRY_OVERLAY:
                if(result){
                    Toast.makeText(this, getString(R.string.guide_complete), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, getString(R.string.permission_retry_faied), Toast.LENGTH_SHORT).show();
                }
                break;
            case Definition.REQ_REMIND_GUIDE:
                if(result){
                    MApp.getMAppContext().getDataManager().setPrefInteger(Definition.REMIND_FLAG, 1);
                    Toast.makeText(this, getString(R.string.guide_complete), Toast.LENGTH_SHORT).show();
                }else{
                    moveToNoticeActivity(getString(R.string.noti_setting_title), getString(R.string.noti_setting_message), getString(R.string.close),false,0);
                }
                break;
        }
    }

    /**
     * When an existing instance receives a new intent it arrives here instead of in onCreate; it
     * goes straight to checkIntent, and getIntent keeps returning the original because setIntent
     * is not called.
     */
    @Override
    public void onNewIntent(Intent intent){
        UtilManager.ELog(TAG, "onNewIntent");
        checkIntent(intent);
    }

    /**
     * Only DATE_ACTION is acted on; a null intent, a null action or any other action is ignored.
     * The day stamp is compared with NEW_DATE, so widgets refresh at most once per date through
     * this path: a second DATE_ACTION on the same day finds the stamps equal and does nothing.
     */
    public void checkIntent(Intent intent){
        if(intent != null){
            UtilManager.ELog(TAG, "checkIntent");
            if(intent.getAction() !=null){
                if(intent.getAction().contentEquals("com.pelrivik.stopsmoking.DATE_ACTION")){
                    Date date = new Date();
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
                    String date_str = dateformat.format(date);
                    if(!date_str.contentEquals(MApp.getMAppContext().getDataManager().getPrefString(Definition.NEW_DATE, ""))){
                        MApp.getMAppContext().getDataManager().setPrefString(Definition.NEW_DATE, date_str);
                        updateWidget();
                    }//if different date
                }
            }//not null action
        }//not null intent
    }

    /**
     * Sends one explicit broadcast to each widget provider class with the REFRESH_LOAD action. It
     * runs when the user leaves through close, back or home, and whenever the start date of a run
     * changes.
     */
    public void updateWidget(){
        //widget update (다른 사이즈도 모두 포함)
        Intent widgetUpdate = new Intent(this, SmokingWidget.class);
        widgetUpdate.setAction("com.pelrivik.stopsmoking.REFRESH_LOAD");
        sendBroadcast(widgetUpdate);

        Intent widgetUpdate2 = new Intent(this, SmokingWidget2.class);
        widgetUpdate2.setAction("com.pelrivik.stopsmoking.REFRESH_LOAD");
        sendBroadcast(widgetUpdate2);

    }


    /**
     * onUserLeaveHint fires when the user leaves, for example with Home, but not when the popups
     * below open, because their intents carry FLAG_ACTIVITY_NO_USER_ACTION; widgets therefore
     * refresh on leaving without refreshing for every popup.
     */
    @Override
    public void onUserLeaveHint() {
        UtilManager.ELog(TAG, "onUserLeaveHint");
        updateWidget();
        super.onUserLeaveHint();
    }

    /**
     * The container is shown before loading so the ad has room. A successful load drops its
     * minimum height to 0 so it wraps the ad, and a failure logs the error and hides it. Each call
     * adds a new AdView to the container, and initValues calls this once per run.
     */
    public void startBannerAd(){
        layoutAdView = (RelativeLayout)findViewById(R.id.layoutAdView);
        boolean ad_enable = checkBannerEnable();
        if(ad_enable){
            layoutAdView.setVisibility(View.VISIBLE);
            AdView adView = getAdView(this);
            layoutAdView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build(); adView.loadAd(adRequest);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    layoutAdView.setMinimumHeight(0);
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    UtilManager.ELog(TAG,"errorCode:"+loadAdError.getCode()+"\nerrorMessage:"+loadAdError.getMessage());
                    layoutAdView.setVisibility(View.GONE);
                }
            });
        }else{
            layoutAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the container when the inherited check reports ads off, for example after the
     * side menu returns; it never shows or reloads an ad.
     */
    public void checkAdEnable(){
        boolean ad_enable = checkBannerEnable();
        if(ad_enable == false){
            layoutAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Every finish path, including close, back, login exit and update, uses a fade-out exit;
     * overridePendingTransition has to come after super.finish for the animation to apply.
     */
    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Must run first in onCreate, because the listeners, the background loader and initValues all
     * dereference these fields. Fonts are applied once here, bold only to the four counter digits.
     */
    private void initView(){
        //Lock UI
        textFromDate = (TextView)findViewById(R.id.textFromDate);
        textTimeDay = (TextView)findViewById(R.id.textTimeDay);
        textTimeLabelDay = (TextView)findViewById(R.id.textTimeLabelDay);
        textTimeIndi1 = (TextView)findViewById(R.id.textTimeIndi1);
        textTimeIndi2 = (TextView)findViewById(R.id.textTimeIndi2);
        textTimeIndi3 = (TextView)findViewById(R.id.textTimeIndi3);
        textTimeHours = (TextView)findViewById(R.id.textTimeHours);
        textTimeLabelHours = (TextView)findViewById(R.id.textTimeLabelHours);
        textTimeMin = (TextView)findViewById(R.id.textTimeMin);
        textTimeLabelMin = (TextView)findViewById(R.id.textTimeLabelMin);
        textTimeSec = (TextView)findViewById(R.id.textTimeSec);
        textTimeLabelSec = (TextView)findViewById(R.id.textTimeLabelSec);
        textLockTime = (TextView)findViewById(R.id.textLockTime);
        textLockDate = (TextView)findViewById(R.id.textLockDate);
        textGoodWord = (TextView)findViewById(R.id.textGoodWord);
        textHealthPercent = (TextView)findViewById(R.id.textHealthPercent);

        //Smoking State UI
        textSmokingState = (TextView)findViewById(R.id.textSmokingState);
        textFromSmokingNum = (TextView)findViewById(R.id.textFromSmokingNum);
        textSmokingNum = (TextView)findViewById(R.id.textSmokingNum);
        textSmokingNumUnit = (TextView)findViewById(R.id.textSmokingNumUnit);
        textFromSmokingPrice= (TextView)findViewById(R.id.textFromSmokingPrice);
        textSmokingPrice = (TextView)findViewById(R.id.textSmokingPrice);
        textSmokingPriceUnit = (TextView)findViewById(R.id.textSmokingPriceUnit);

        //Health UI
        lineHealthBG = findViewById(R.id.lineHealthBG);
        lineHealth = findViewById(R.id.lineHealth);
        layoutHealthInfo = (RelativeLayout)findViewById(R.id.layoutHealthInfo);

        //Lock Button UI
        btnLockMenu = (Button)findViewById(R.id.btnLockMenu);
        btnLockClose = (Button)findViewById(R.id.btnLockClose);

        btnMore = (Button)findViewById(R.id.btnMore);
        btnHide = (Button)findViewById(R.id.btnHide);
        btnSmokeStart = (Button)findViewById(R.id.btnSmokeStart);

        btnHealthInfo = (Button)findViewById(R.id.btnHealthInfo);
        btnRecord = (Button)findViewById(R.id.btnRecord);


        //lock background
        imgLockBG = (ImageView)findViewById(R.id.imgLockBG);
        frontBG = (RelativeLayout)findViewById(R.id.frontBG);

        //Font Set
        MApp.getMAppContext().setNormalFontToView(textFromDate,textTimeLabelDay,textTimeIndi1,textTimeIndi2,textTimeIndi3,
                textGoodWord, textTimeLabelHours, textTimeLabelMin, textTimeLabelSec, textLockTime, textLockDate,
                btnMore, btnHide, btnSmokeStart, textHealthPercent, textSmokingState, textFromSmokingNum, textSmokingNum,
                textSmokingNumUnit, textFromSmokingPrice, textSmokingPrice, textSmokingPriceUnit, btnHealthInfo, btnRecord);
        MApp.getMAppContext().setBoldFontToView(textTimeDay, textTimeHours, textTimeMin, textTimeSec);

        listComment = (RecyclerView)findViewById(R.id.listComment);
        // With a fixed size the RecyclerView skips re-measuring itself when the adapter changes,
        // so its own size must not depend on how many comments arrive.
        listComment.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(this);
        listComment.setLayoutManager(linearLayoutManager);
        // The adapter starts empty and is filled only by getCommentNext after a successful
        // request.
        commentAdapter = new CommentAdapter(this);
        listComment.setAdapter(commentAdapter);
    }


    private void setBtnClickListener(){
        // Widgets are refreshed before finishing so they reflect the latest counters when the
        // screen closes this way.
        btnLockClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                updateWidget();
                finish();
            }
        });

        // The start date is read at click time. With no date the time-setting popup opens under
        // REQ_POPUP_START. Otherwise a yes/no confirmation opens under REQ_POPUP_MENU, and its yes
        // records the run and clears the date in onActivityResult.
        btnSmokeStart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String start_date = MApp.getMAppContext().getDataManager().getPrefString(Definition.SMOKE_START_DATE, "");
                if(start_date.length() == 0){
                    moveToActivityForResult(PopupTimeSetting.class, Definition.REQ_POPUP_START);
                }else{
                    String title = getString(R.string.smoke_stop_warning);
                    String message = getString(R.string.smoke_stop_warning_msg);
                    String leftbtn_text = getString(R.string.ok);
                    String rightbtn_text = getString(R.string.no);
                    moveToPopupActivity(title, message, leftbtn_text, rightbtn_text, Definition.REQ_POPUP_MENU);
                }
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                moveToComment();
            }
        });

        btnLockMenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                moveToSideMenu();
            }
        });

        // Reads the stored flag, inverts it, updates the views and saves it. Turning the list back
        // on, which makes the flag false, also requests the first page through getCommentData(0)
        // so the list shows fresh content; hiding it sends no request.
        btnHide.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //1. 상태 확인
                boolean comment_enable = MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.COMMENT_ENABLE, false);
                comment_enable = !comment_enable;
                if(comment_enable){
                    //버튼 텍스트 변경
                    btnHide.setText(getString(R.string.comment_show));
                    listComment.setVisibility(View.GONE);
                    textGoodWord.setVisibility(View.VISIBLE);
                }else{
                    //버튼 텍스트 변경
                    btnHide.setText(getString(R.string.comment_hide));
                    listComment.setVisibility(View.VISIBLE);
                    textGoodWord.setVisibility(View.GONE);
                    //Comment Data 가져오기
                    getCommentData(0);
                }
                MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.COMMENT_ENABLE, comment_enable);
            }
        });

        // The health and record screens open through the same flagged helper with request code 0.
        btnHealthInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                moveToActivityForResult(HealthInfoActivity.class, 0);
            }
        });

        btnRecord.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                moveToActivityForResult(RecordActivity.class, 0);
            }
        });

    }

    /**
     * Any resume before registration completes returns at once, so the counter never starts and no
     * request is sent while the registration popup is up. FCM registration is sent again on each
     * resume until gcmRegisterNext clears its flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean loginState = MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.LOG_IN_STATE, false);
        if(loginState == false){
            //register on-process
            return;
        }else{
            boolean fcm_registration = MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.FCM_REGISTRATION, false);
            if(fcm_registration) {
                sendRegistrationToServer();
            }

            // UPDATE_VERSION defaults to "1.0.0", so with nothing stored the update branch runs
            // only when the installed version compares below that.
            String update_version = MApp.getMAppContext().getDataManager().getPrefString(Definition.UPDATE_VERSION, "1.0.0");

            // Versions are compared part by part as numbers, so "1.10.0" is newer than "1.9.0".
            if (UtilManager.getInstance().compareVersion(UtilManager.getInstance().getAppVersionString(this), update_version) < 0) {
                // updatePopup keeps the notice from being launched again each time the screen
                // resumes behind it; it is reset only when the notice returns OK, which then opens
                // the store link and finishes. In this branch the counter is never started.
                if(updatePopup) return;
                updatePopup = true;
                //Need update popup.
                update_url = MApp.getMAppContext().getDataManager().getPrefString(Definition.UPDATE_URL, getString(R.string.app_url));
                String update_message = MApp.getMAppContext().getDataManager().getPrefString(Definition.UPDATE_MESSAGE, getString(R.string.update));
                //Need update popup
                moveToNoticeActivity(getString(R.string.update_title), update_message, getString(R.string.update),false, Definition.REQ_POPUP_UPDATE);
                // Returning here skips the counter and the daily app-info and comment requests, so
                // the screen stays static until the update notice is answered.
                return;
            } else {
                //set time
                setCurrentTime();
                // Clock and counters are drawn at once, then startCount keeps the counters updated
                // every second; startCount does nothing extra if the counter is already running.
                setDDayUntilTest();
                startCount();

                // Same-day resumes load comments directly, and only while the list is visible. The
                // first resume on a new date stores the date and calls sendAppInfo, whose success
                // or error handler then loads comments, unless an update notice is shown. Either
                // path sends one comment request.
                Date date = new Date();
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
                String date_str = dateformat.format(date);
                if(date_str.contentEquals(MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_DATE, ""))){
                    if(MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.COMMENT_ENABLE, false) == false){
                        getCommentData(0);
                    }
                }else{
                    //comment reset and new request
                    MApp.getMAppContext().getDataManager().setPrefString(Definition.ACCESS_DATE, date_str);
                    sendAppInfo();
                }
            }
        }//if login-state=true
    }


    /**
     * The counter runs from onResume until onStop, so it keeps ticking while the screen is paused
     * but still visible and restarts on the next resume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        UtilManager.ELog(TAG, "onStop");
        stopCount();
    }

    /**
     * Called on resume, on every tick, and after a run starts or stops. The start date is parsed
     * with the same "yyyy-MM-dd HH:mm:ss" pattern that onActivityResult uses to write a run's end
     * time.
     */
    public void setDDayUntilTest(){
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        //1. 금연 시작시간 불러오기
        String start_date = MApp.getMAppContext().getDataManager().getPrefString(Definition.SMOKE_START_DATE, "");

        // With no start date every counter shows zero and the health bar shrinks to 1 px;
        // current_num and current_price keep their last values.
        if(start_date.length() == 0){
            textTimeDay.setText("00");
            textTimeHours.setText("00");
            textTimeMin.setText("00");
            textTimeSec.setText("00");

            textSmokingNum.setText("0");
            textSmokingPrice.setText("0");

            textHealthPercent.setText("0%");
            textSmokingState.setText(R.string.health_info_text_1);

            ViewGroup.LayoutParams lineHealthParams = lineHealth.getLayoutParams();
            lineHealthParams.width = 1;
            lineHealth.setLayoutParams(lineHealthParams);

        }else{
            //2. 차이값 구하기
            Date testDay;
            try {
                testDay = mFormat.parse(start_date);
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable date falls back to now, so the difference is about zero and every
                // counter shows zeros instead of throwing.
                testDay = new Date();
            }
            Date today = new Date();
            // The difference is treated as milliseconds below: divided by 1000 for seconds and by
            // 60000 for minutes.
            long diffMillis = UtilManager.getDiffDate(testDay, today);

            int day = UtilManager.getDiffDay(diffMillis);
            int hours = UtilManager.getDiffHours(diffMillis);
            int min = UtilManager.getDiffMin(diffMillis);
            int sec = UtilManager.getDiffSec(diffMillis);

            // Days are padded to two digits, so 7 shows "07", and from 100 upward plain %d gives
            // 123 as "123".
            String time_day = String.format("%02d", day);
            if(day >= 100){
                time_day = String.format("%d", day);
            }
            String time_hours = String.format("%02d", hours);
            String time_min = String.format("%02d", min);
            String time_sec = String.format("%02d", sec);

            textTimeDay.setText(time_day);
            textTimeHours.setText(time_hours);
            textTimeMin.setText(time_min);
            textTimeSec.setText(time_sec);

            long totalSeconds = diffMillis / 1000;

            //(하루 피우는 담배 갯수/ 86400초) * 1초 마다 * totalSeconds
            DecimalFormat df = new DecimalFormat("###,###");
            float smoking_num = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.SMOKING_NUM_FOR_DAY, 10);
            // Saved cigarettes scale with seconds: the default of 10 a day over 1.5 days (129600
            // s) gives 10 / 86400 * 129600 = 15. The int cast truncates, so the count rises only
            // when a whole cigarette is reached, and current_num keeps the value for recording
            // when the run stops.
            int total_num = (int)(smoking_num / 86400f * totalSeconds);
            current_num = total_num;
            String num_text = df.format(total_num);
            textSmokingNum.setText(num_text);

            //(하루 피우는 담배 갯수/ 20 * 한 갑 가격 / 86400초) * totalSeconds
            float default_price = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.SMOKING_PRICE, 4500);
            // With the defaults of 10 a day and 4500 per 20, one full day of 86400 s gives 10 / 20
            // * 4500 = 2250, and 1.5 days gives 3375, which the "###,###" format shows as "3,375".
            // The result is truncated to an int and kept in current_price.
            int total_price = (int)(smoking_num / 20f * default_price / 86400f * totalSeconds);
            current_price = total_price;
            String price_text = df.format(total_price);
            textSmokingPrice.setText(price_text);

            long totalMinutes = diffMillis / 60000;
            // Step strings are looked up by name for steps 1 to 14. getIdentifier returns 0 for a
            // missing name and getString(0) then throws Resources.NotFoundException, so every
            // health_info_text_N and health_info_until_N from 1 to 14 must exist. Step 14's
            // threshold is read only here, not in getCurrentHealthStep.
            int nowStep = getCurrentHealthStep((int)totalMinutes);
            textSmokingState.setText(getString(getResources().getIdentifier("health_info_text_"+nowStep, "string", getPackageName())));

            String nowStepMax = getString(getResources().getIdentifier("health_info_until_"+nowStep, "string", getPackageName()));
            // Percent is total elapsed minutes over the upper bound of the current step, not
            // progress within the step, capped at 100% once the last threshold has passed.
            float percent = Math.min(1f, totalMinutes / (float)Integer.parseInt(nowStepMax));
            // For example, with a current step threshold of 1440 and 720 elapsed minutes, percent
            // is 0.5 and the text reads "50%"; a threshold string that is not a number makes
            // Integer.parseInt throw.
            int percentint = (int)(percent * 100);

            String textPercent = percentint + "%";
            textHealthPercent.setText(textPercent);

            float lineResult = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            ViewGroup.LayoutParams lineHealthParams = lineHealth.getLayoutParams();
            // The progress bar's full width is 30dp scaled by percent. Example: 50% on a 3x
            // density screen is 90px * 0.5 = 45px.
            lineHealthParams.width = (int)(lineResult * percent);
            lineHealth.setLayoutParams(lineHealthParams);

        }
    }

    /**
     * Maps elapsed minutes to a health step 1 to 14 by comparing against the ascending
     * health_info_until_N resource thresholds. The first threshold greater than total_min wins.
     * Past the last threshold the step stays at 14. Each threshold string must parse as an
     * int.
     */
    public int getCurrentHealthStep(int total_min){
        // Each branch parses its resource again on every call, so one tick may parse up to 13
        // strings. The initial 1 is always overwritten. With thresholds of 20 and 480 for steps 1
        // and 2, 100 minutes returns 2.
        int current_min = 1;
        if(total_min < Integer.parseInt(getString(R.string.health_info_until_1))){
            current_min = 1;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_2))){
            current_min = 2;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_3))){
            current_min = 3;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_4))){
            current_min = 4;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_5))){
            current_min = 5;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_6))){
            current_min = 6;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_7))){
            current_min = 7;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_8))){
            current_min = 8;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_9))){
            current_min = 9;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_10))){
            current_min = 10;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_11))){
            current_min = 11;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_12))){
            current_min = 12;
        }else if(total_min < Integer.parseInt(getString(R.string.health_info_until_13))){
            current_min = 13;
        }else{
            current_min = 14;
        }
        return current_min;
    }

    /**
     * "HH:mm" gives a 24-hour clock. The date pattern gives month, day and short weekday with
     * Korean suffix characters in the Korean locale.
     */
    public void setCurrentTime(){
        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm", Locale.KOREA);
        SimpleDateFormat date_format = new SimpleDateFormat("M월 d일 EE요일", Locale.KOREA);
        Date currentTime = new Date();
        String dTime = time_format.format(currentTime);
        String dDate = date_format.format(currentTime);

        textLockTime.setText(dTime);
        textLockDate.setText(dDate);
    }


    /**
     * Each piece is created lazily, so a second call while running adds neither another executor
     * nor another chain. The runnable runs on the executor thread and only posts an empty message.
     * The handler, built with the no-argument constructor from onResume, is bound to the main
     * looper, so setDDayUntilTest changes views on the UI thread.
     */
    private void startCount(){
        if(handler == null){
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    //update time
                    setDDayUntilTest();
                }
            };
        }
        if(runnable == null){
            runnable = new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                    // The task schedules itself again one second after each run instead of at a
                    // fixed rate, so each interval also includes that run's own time.
                    counter.schedule(runnable, 1, TimeUnit.SECONDS);
                }
            };
        }
        if(counter == null) {
            counter = new ScheduledThreadPoolExecutor(1);
            counter.schedule(runnable, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * shutdownNow cancels the pending scheduled run, and nulling all three fields lets the next
     * startCount rebuild them from scratch.
     */
    private void stopCount(){
        if(counter != null){
            counter.shutdownNow();
            counter = null;
        }
        if(handler!=null){
            handler = null;
            runnable = null;
        }
    }

    public void moveToActivityForResult(Class c, int request_code){
        Intent intent = new Intent(this, c);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already on top of the task
        // instead of stacking a duplicate, and NO_USER_ACTION keeps onUserLeaveHint from firing
        // here. The result returns through onActivityResult under request_code, and the new screen
        // fades in with no exit animation for this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, request_code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToNoticeActivity(String title, String message, String close_txt, boolean title_size, int request_code){
        Intent intent = new Intent(this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Title, message, close label and size flag travel as extras under fixed keys; the update
        // and notice flows reuse this with different request codes.
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", close_txt);
        intent.putExtra("PopupSize", title_size);
        startActivityForResult(intent, request_code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupActivity(String title, String message, String leftbtn_txt, String rightbtn_txt, int request_code){
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        // The two button labels go in as extras, and the user's choice comes back as the boolean
        // PopupSelectResult, read by onActivityResult for REQ_POPUP_MENU.
        intent.putExtra("PopupFirstButton", leftbtn_txt);
        intent.putExtra("PopupSecondButton", rightbtn_txt);
        startActivityForResult(intent, request_code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToSideMenu(){
        Intent intent = new Intent(this, PopupSideMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The chosen option comes back as the SideMenuResult extra. It slides in with side_enter
        // instead of fading in.
        startActivityForResult(intent, Definition.REQ_SIDE_MENU);
        overridePendingTransition(R.anim.side_enter, 0);
    }

    public void moveToComment(){
        Intent intent = new Intent(this, CommentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Closing the comment screen resumes this one, and on the same date onResume reloads the
        // first page while the list is visible.
        startActivityForResult(intent, Definition.REQ_COMMENT_ACTIVITY);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * The overlay is made visible first on each call and hidden only by presets 1 to 5 or random
     * picks 0 to 4. A value without "#BG" is a custom image stored at getBGFilePath. A missing
     * file, or an OutOfMemoryError while decoding, resets the preference to "#BG_RANDOM" and falls
     * through to the random branch. Any other "#BG" value that matches no preset loads lock_bg1.
     */
    public void setBackgroundImg(){
        frontBG.setVisibility(View.VISIBLE);
        String background = MApp.getMAppContext().getDataManager().getPrefString(Definition.BACKGROUND, "#BG_RANDOM");
        if(background.contains("#BG") == false){ //custom image
            //1. check file
            String filepath = UtilManager.getInstance().getBGFilePath(this);
            File file = new File(filepath);
            if(file.exists()){
                //2. load to bitmap
                try{
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // Glide.with on the application context ties the request to the app's
                    // lifecycle rather than this activity's. The return skips the preset chain
                    // below.
                    Glide.with(getApplicationContext()).load(bitmap).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
                    return;
                }catch(OutOfMemoryError e){
                    // A file too large to decode does not crash the screen, and rewriting the
                    // preference stops later calls from trying the same file again.
                    background = "#BG_RANDOM";
                    MApp.getMAppContext().getDataManager().setPrefString(Definition.BACKGROUND, background);
                }
            }else{
                background = "#BG_RANDOM";
                MApp.getMAppContext().getDataManager().setPrefString(Definition.BACKGROUND, background);
            }
        }

        if(background.contentEquals("#BG1")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg1).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            frontBG.setVisibility(View.GONE);
        }else if(background.contentEquals("#BG2")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg2).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            frontBG.setVisibility(View.GONE);
        }else if(background.contentEquals("#BG3")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg3).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            frontBG.setVisibility(View.GONE);
        }else if(background.contentEquals("#BG4")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg4).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            frontBG.setVisibility(View.GONE);
        }else if(background.contentEquals("#BG5")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg5).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            frontBG.setVisibility(View.GONE);
        }else if(background.contentEquals("#BG6")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg6).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG7")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg7).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG8")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg8).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG9")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg9).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG10")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg10).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG11")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg11).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG12")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg12).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG13")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg13).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG14")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg14).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG15")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg15).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG16")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg16).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG17")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg17).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG18")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg18).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG19")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg19).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG20")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg20).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG21")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg21).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG22")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg22).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG23")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg23).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG24")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg24).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG25")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg25).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG26")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg26).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG27")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg27).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG28")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg28).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG29")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg29).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG30")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg30).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG31")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg31).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG32")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg32).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG33")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg33).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG34")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg34).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG35")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg35).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG36")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg36).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG37")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg37).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG38")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg38).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG39")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg39).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG40")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg40).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG41")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg41).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG42")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg42).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG43")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg43).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG44")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg44).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG45")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg45).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG46")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg46).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG47")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg47).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG48")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg48).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG49")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg49).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG50")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg50).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG51")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg51).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG52")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg52).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG53")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg53).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG54")){
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg54).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }else if(background.contentEquals("#BG_RANDOM")){
            // nextInt(54) yields 0 to 53, and pick n loads lock_bg(n + 1): pick 0 loads lock_bg1
            // with the overlay hidden, while pick 5 loads lock_bg6 with it kept. A new pick is
            // drawn on every call, so the background changes on each onCreate and after each
            // background result.
            Random rand = new Random();
            int pick = rand.nextInt(54);
            if(pick < 5){
                frontBG.setVisibility(View.GONE);
            }
            if(pick == 0){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg1).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 1){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg2).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 2){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg3).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 3){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg4).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 4){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg5).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 5){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg6).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 6){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg7).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 7){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg8).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 8){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg9).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 9){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg10).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 10){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg11).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 11){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg12).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 12){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg13).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 13){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg14).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 14){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg15).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 15){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg16).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 16){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg17).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 17){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg18).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 18){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg19).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 19){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg20).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 20){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg21).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 21){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg22).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 22){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg23).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 23){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg24).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 24){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg25).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 25){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg26).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 26){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg27).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 27){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg28).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 28){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg29).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 29){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg30).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 30){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg31).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 31){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg32).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 32){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg33).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 33){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg34).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 34){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg35).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 35){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg36).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 36){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg37).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 37){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg38).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 38){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg39).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 39){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg40).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 40){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg41).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 41){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg42).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 42){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg43).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 43){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg44).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 44){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg45).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 45){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg46).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 46){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg47).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 47){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg48).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 48){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg49).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 49){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg50).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 50){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg51).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 51){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg52).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 52){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg53).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else if(pick == 53){
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg54).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }else{
                Glide.with(getApplicationContext()).load(R.drawable.lock_bg1).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
            }
        }else{
            Glide.with(getApplicationContext()).load(R.drawable.lock_bg1).apply(bitmapTransform(new CenterCrop())).into(imgLockBG);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns at once, so a cancelled popup, including
        // registration and the update notice, changes nothing. The branches below read from data,
        // so these popups must return an intent along with OK.
        if(resultCode != RESULT_OK) return;
        switch(requestCode){
            case Definition.REQ_SIDE_MENU:
                int sidemenu_option = data.getIntExtra("SideMenuResult", 0);
                switch(sidemenu_option){
                    // The background screen's OK result comes back under REQ_BACKGROUND_ACTIVITY,
                    // which reloads the image; the ad check runs right away.
                    case PopupSideMenu.SIDE_MENU_BACKGROUND:
                        moveToActivityForResult(BackgroundActivity.class, Definition.REQ_BACKGROUND_ACTIVITY);
                        checkAdEnable();
                        break;
                    // Refresh applies the health preference and the ad check again without
                    // rerunning initValues.
                    case PopupSideMenu.SIDE_MENU_REFRESH:
                        boolean health_info = MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.HEALTH_INFO, true);
                        if(health_info){
                            layoutHealthInfo.setVisibility(View.VISIBLE);
                        }else{
                            layoutHealthInfo.setVisibility(View.GONE);
                        }
                        checkAdEnable();
                        break;
                }
                break;
            case Definition.REQ_BACKGROUND_ACTIVITY:
                setBackgroundImg();
                break;
            // Once the time-setting popup returns OK, the counters are redrawn at once from the
            // stored start date, the button switches to recording a failure, and the widgets
            // refresh.
            case Definition.REQ_POPUP_START:
                setDDayUntilTest();

                //버튼변경
                btnSmokeStart.setText(R.string.smoke_failed);
                btnSmokeStart.setBackgroundResource(R.drawable.stop_button);
                textFromDate.setText(R.string.smoke_from_date);

                //위젯 갱신
                updateWidget();
                //도움 Toast
                Toast.makeText(this, R.string.smoke_start_guide, Toast.LENGTH_SHORT).show();
                break;
            case Definition.REQ_POPUP_MENU:
                boolean result = data.getBooleanExtra("PopupSelectResult", false);
                if(result){
                    String start_time = MApp.getMAppContext().getDataManager().getPrefString(Definition.SMOKE_START_DATE, "");
                    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                    String end_time = mFormat.format(new Date());
                    // The record stores the start string, the current time as its end in the same
                    // pattern, and the price and count from the latest setDDayUntilTest call,
                    // which can be up to a second old. The start date is cleared only after this,
                    // so it is still available here.
                    MApp.getMAppContext().getDatabase().updateRecord(start_time, end_time, current_price, current_num);

                    MApp.getMAppContext().getDataManager().setPrefString(Definition.SMOKE_START_DATE, "");
                    MApp.getMAppContext().getDataManager().setPrefInteger(Definition.SMOKING_POST_10DAYS, 9);

                    // With the start date now empty this redraw shows zeros and shrinks the health
                    // bar.
                    setDDayUntilTest();

                    //버튼변경
                    btnSmokeStart.setText(R.string.smoke_start);
                    btnSmokeStart.setBackgroundResource(R.drawable.pink_button);
                    textFromDate.setText(R.string.smoke_from_date_failed);

                    //위젯 갱신
                    updateWidget();
                }
                break;

            case Definition.REQ_NOTIFICATION_PERMISSION:
            case Definition.REQ_RETRY_PERMISSIONS:
            case Definition.REQ_RETRY_BATTERY:
            case Definition.REQ_RETRY_OVERLAY:
              // Notification and retry popups report through PopupSelectResult and the guide
              // through PopupGuideResult; both default to false, so a missing extra counts as a
              // refusal.
              boolean status = data.getBooleanExtra("PopupSelectResult", false);
              resultPermissionPopup(requestCode, status);
              break;
            case Definition.REQ_REMIND_GUIDE:
                boolean status2 = data.getBooleanExtra("PopupGuideResult", false);
                resultPermissionPopup(requestCode, status2);

                break;
            case Definition.REQ_LOGIN_ACTIVITY:
                // Registration reports a string: "Exit" finishes, "Registered" runs the initValues
                // call deferred from onCreate, and null finishes. Any other string leaves the
                // screen open without initValues.
                String result_str = data.getStringExtra("LoginActivityResult");
                if(result_str != null){
                    if(result_str.contentEquals("Exit")){
                        finish();
                    }else if(result_str.contentEquals("Registered")){
                        //Init Configuration
                        initValues();
                    }

                }else{ //회원가입하지 않는경우는 종료한다.
                    finish();
                }
                break;
            case Definition.REQ_POPUP_UPDATE:
                // The flag is cleared, update_url opens with ACTION_VIEW and the screen finishes,
                // so the app does not continue on the old version from here.
                updatePopup = false;
                Uri uri = Uri.parse(update_url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                finish();
                break;
        }

    }

    /**
     * Set while the update notice is pending so onResume does not launch it again; cleared when
     * the notice returns OK.
     */
    boolean updatePopup = false;
    /**
     * Holds the last offset passed to getCommentData; every call in this class passes 0.
     */
    int comment_load_flag = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the default back handling never runs: widgets refresh and
        // the screen finishes. Each press increments REVIEW_COUNT, and on counts 7, 17, 27 and so
        // on, while REVIEW_ENABLE is false, an in-app review is requested and finishing waits for
        // it.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            int review_count = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.REVIEW_COUNT, 0);
            review_count++;
            MApp.getMAppContext().getDataManager().setPrefInteger(Definition.REVIEW_COUNT, review_count);
            UtilManager.ELog(TAG, "ReviewCount:"+review_count);
            if(review_count%10 == 7 && MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.REVIEW_ENABLE, false) == false){
                UtilManager.ELog(TAG, "ReviewManager:created");
                ReviewManager manager = ReviewManagerFactory.create(this);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                // Both listeners run after this method has returned. On success the review flow
                // launches, and its completion sets REVIEW_ENABLE so later presses never ask
                // again. A failed request skips the review and finishes at once.
                request.addOnCompleteListener(task1 -> {
                    if (task1.isSuccessful()) {
                        ReviewInfo reviewInfo = task1.getResult();
                        Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                        flow.addOnCompleteListener(task2 -> {
                            UtilManager.ELog(TAG, "ReviewManager:complete");
                            MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.REVIEW_ENABLE, true);
                            updateWidget();
                            finish();
                        });
                    } else {
                        updateWidget();
                        finish();
                    }
                });

                // Returning true without finishing keeps the screen open while the review loads;
                // another back press in the meantime takes the normal path, since the count is
                // then 8.
                return true;
            }
            updateWidget();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Hold the most recent Retrofit call of each kind; each new request overwrites its field.
     */
    Call<RFCMRegister> gcmRegisterCall;
    Call<RAppInfo> appInfoCall;
    Call<RGetComment> getCommentCall;

    /**
     * Send Token Information to server.
     *
     */
    private void sendRegistrationToServer() {
        String token = MApp.getMAppContext().getDataManager().getPrefString(Definition.FCM_VALUE, "");
        // A stored token shorter than 10 characters counts as absent. getResult is read without
        // waiting, so until the token task has succeeded nothing is sent and fcm_registration
        // stays set for the next resume.
        if (token.length() < 10) {
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            if (!tokenTask.isSuccessful()) return;
            token = tokenTask.getResult();
        }
        // user_id is -1 when none is stored. A fresh random key is appended to the stored
        // ACCESS_KEY and hashed with makeMD5, and the request carries the random key and the hash
        // but not the access key itself, so every request has a different session key.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1);
        String randomKey = UtilManager.getInstance().createSecretKey();
        String source = MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_KEY, "") + randomKey;
        String sessionKey = UtilManager.getInstance().makeMD5(source);

        //네트워크 정보 준비.
        FCMRegister gcm = new FCMRegister();
        gcm.user_id = user_id;
        gcm.random_key = randomKey;
        gcm.session_key = sessionKey;
        gcm.fcm = token;
        gcm.app_name = getString(R.string.app_label);

        // The method returns before the server answers; the flag is cleared only in
        // gcmRegisterNext.
        sendFCMRegister(gcm);
    }


    public void sendFCMRegister(FCMRegister gcm){
        gcmRegisterCall = RetrofitManager.getInstance().registerFCM(gcm);
        // Retrofit's enqueue runs the call off the main thread and delivers callbacks on it on
        // Android. An HTTP success with code 0 goes to the next step, any other code goes to the
        // error handler with state 1 and the server's message, and an HTTP error or transport
        // failure uses state 0. The app-info and comment calls follow the same split.
        gcmRegisterCall.enqueue(new retrofit2.Callback<RFCMRegister>() {
            @Override
            public void onResponse(Call<RFCMRegister> call, Response<RFCMRegister> response) {
                if (response.isSuccessful() == true) {
                    RFCMRegister result = response.body();
                    if (result.getResult().code == 0) { //success
                        gcmRegisterNext(result);
                    } else {
                        gcmRegisterErr(1, result.getResult().msg);
                    }
                } else {
                    gcmRegisterErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RFCMRegister> call, Throwable t) {
                gcmRegisterErr(0, null);
            }
        });
    }


    public void gcmRegisterNext(RFCMRegister gcm){
        UtilManager.ELog(getClass().getName(),"[RFCMRegister] GCM 등록 완료");
        // Clearing FCM_REGISTRATION stops onResume from sending again; errors leave it set, so the
        // next resume retries.
        MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.FCM_REGISTRATION, false);
    }

    public void gcmRegisterErr(int state, String message){
        // Both states only log, so a failed registration is silent for the user and is retried on
        // the next resume.
        if(state == 0){
            UtilManager.ELog(getClass().getName(), "[RFCMRegister] 네트워크 오류, 잠시 후 다시 시도해주세요.");
        }else if(state==1){
            UtilManager.ELog(getClass().getName(), "[RFCMRegister] 응답 오류 : "+message);
        }
    }

    private void sendAppInfo(){
        AppInfo appInfo = new AppInfo();
        // The app-info request carries only the installed version string.
        appInfo.app_version = UtilManager.getInstance().getAppVersionString(this);

        sendAppInfo(appInfo);
    }
    public void sendAppInfo(AppInfo appInfo){
        appInfoCall = RetrofitManager.getInstance().getAppInfo(appInfo);
        appInfoCall.enqueue(new retrofit2.Callback<RAppInfo>() {
            @Override
            public void onResponse(Call<RAppInfo> call, Response<RAppInfo> response) {
                if (response.isSuccessful() == true) {
                    RAppInfo result = response.body();
                    if (result.getResult().code == 0) { //success
                        appInfoNext(result);
                    } else {
                        appInfoErr(1, result.getResult().msg);
                    }
                } else {
                    appInfoErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RAppInfo> call, Throwable t) {
                appInfoErr(0, null);
            }
        });
    }


    public void appInfoNext(RAppInfo result){
        // Any non-empty latest_version triggers the update flow: version, message and URL are
        // stored for onResume's comparison, the notice shows at once, and the return skips the
        // general notice and the comment load. Otherwise a notice_enable of 1 shows the notice
        // with request code 0.
        if(result.getParam().getLatest_version().length() > 0){
            //App Update Popup if version update.
            MApp.getMAppContext().getDataManager().setPrefString(Definition.UPDATE_VERSION, result.getParam().getLatest_version());
            MApp.getMAppContext().getDataManager().setPrefString(Definition.UPDATE_MESSAGE, result.getParam().getUpdate_msg());
            MApp.getMAppContext().getDataManager().setPrefString(Definition.UPDATE_URL, result.getParam().getUpdate_url());
            update_url = result.getParam().getUpdate_url();

            //Need update popup
            moveToNoticeActivity(getString(R.string.update_title), result.getParam().getUpdate_msg(), getString(R.string.update),false, Definition.REQ_POPUP_UPDATE);
            return;
        }else if(result.getParam().getNotice_enable() == 1){
            //Notice Popup
            moveToNoticeActivity(getString(R.string.notice), result.getParam().getNotice_msg(), getString(R.string.ok),false,0);
        }


        // Comments load only while the list is visible, that is while COMMENT_ENABLE is false.
        if(MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.COMMENT_ENABLE, false) == false){
            getCommentData(0);
        }
    }

    public void appInfoErr(int state, String message){
        // A failed app-info request still loads comments, so the daily first resume does not leave
        // the list empty.
        if(MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.COMMENT_ENABLE, false) == false){
            getCommentData(0);
        }
    }

    /**
     * The argument is saved in comment_load_flag and sent as the request's offset, while the
     * request's own load_flag stays 0 and menu is -1. The session key is built the same way as for
     * FCM registration, from a fresh random key and the stored ACCESS_KEY.
     */
    private void getCommentData(int load_flag){
        UtilManager.ELog(TAG, "getCommentData:"+load_flag);
        this.comment_load_flag = load_flag;
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong(Definition.USER_ID, -1);
        String randomKey = UtilManager.getInstance().createSecretKey();
        String source = MApp.getMAppContext().getDataManager().getPrefString(Definition.ACCESS_KEY, "") + randomKey;
        String sessionKey = UtilManager.getInstance().makeMD5(source);

        //네트워크 정보 준비.
        GetComment comment = new GetComment();
        comment.user_id = user_id;
        comment.random_key = randomKey;
        comment.session_key = sessionKey;
        comment.load_flag = 0;
        comment.offset = load_flag;
        comment.menu = -1;

        getComment(comment);
    }


    public void getComment(GetComment getComment){
        // The call is stored in getCommentCall, overwriting any earlier comment call; results
        // reach getCommentNext on success and getCommentErr otherwise.
        getCommentCall = RetrofitManager.getInstance().getComment(getComment);
        getCommentCall.enqueue(new retrofit2.Callback<RGetComment>() {
            @Override
            public void onResponse(Call<RGetComment> call, Response<RGetComment> response) {
                if (response.isSuccessful() == true) {
                    RGetComment result = response.body();
                    if (result.getResult().code == 0) { //success
                        getCommentNext(result);
                    } else {
                        getCommentErr(1, result.getResult().msg);
                    }
                } else {
                    getCommentErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetComment> call, Throwable t) {
                getCommentErr(0, null);
            }
        });
    }

    public void getCommentNext(RGetComment result){
        // Clearing before adding replaces the list with this page instead of appending, and
        // notifyDataSetChanged redraws every row.
        commentAdapter.clear();
        commentAdapter.addCommentList(result.getParam().getComment_list());
        commentAdapter.notifyDataSetChanged();
        // A null good word falls back to the sample string resource, so the text view is never
        // left blank after a successful response.
        if(result.getParam().getGood_word() == null){
            textGoodWord.setText(getString(R.string.sample_goodword));
        }else{
            textGoodWord.setText(result.getParam().getGood_word());
        }

    }

    public void getCommentErr(int state, String message){
    }
}
