/*
 * Shows a two-image guide pager, then walks the user through the permission and setting popups the
 * app needs. Page changes update currentPosition and swap the Next button for Confirm and Later on
 * the last page. Confirm starts checkAllRequests, which opens the first popup whose check fails.
 * Each accepted popup re-enters checkAllRequests, so the checks rerun from the top until all pass.
 * The activity always closes with RESULT_OK, and the boolean POPUP_GUIDE_RESULT extra tells the
 * caller whether every request was granted.
 */
package com.pelrivik.stopsmoking.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.container.ImageAdapter;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.popup.PopupPermissionBattery;
import com.pelrivik.stopsmoking.view.popup.PopupPermissionNoti;
import com.pelrivik.stopsmoking.view.popup.PopupPermissionOverlay;

public class SettingGuideActivity extends BaseActivity
{
    public static final String TAG = "SettingGuideActivity";

    /**
     * Extra key the caller reads to learn whether the guide ended with every check passing (true)
     * or was skipped or refused (false).
     */
    public static final String POPUP_GUIDE_RESULT = "PopupGuideResult";

    ViewPager guidePager;
    ImageAdapter imageSlideAdapter;

    Button btnConfirm;
    Button btnLater;
    Button btnNext;

    /**
     * The page count comes from this array; the Next bound and the last-page test both use its
     * length, so the button logic follows when an image is added here.
     */
    int imgResources[] = {R.drawable.guide_1, R.drawable.guide_2};

    /**
     * Starts at 0 to match the pager's first page; only the page listener changes it.
     */
    int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        this.initView();
        this.setBtnClickListener();
        this.setImageAdapter();
        this.initValues(getIntent());
    }

    private void initView()
    {
        guidePager = findViewById(R.id.guidePager);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnLater = findViewById(R.id.btnLater);
        btnNext = findViewById(R.id.btnNext);

        MApp.getMAppContext().setNormalFontToView(btnConfirm, btnLater, btnNext);
    }

    private void setBtnClickListener()
    {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two images only page 0 can advance; the bound keeps setCurrentItem from
                // going past the last page.
                if(currentPosition+1 < imgResources.length) {
                    guidePager.setCurrentItem(currentPosition+1);
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkAllRequests();
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitGuide(false);
            }
        });
    }

    private void setImageAdapter()
    {
        imageSlideAdapter = new ImageAdapter(this, imgResources);

        guidePager.setAdapter(imageSlideAdapter);
        guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Ignores a repeat selection of the current page. Nothing else sets these buttons,
                // so the ones shown before any page change come from the layout.
                if(currentPosition == position) {
                    return;
                }

                UtilManager.DLog(TAG, "[onPageSelected] " + position);
                currentPosition = position;

                // Confirm/later buttons only on the last page
                if(currentPosition == imgResources.length - 1) {
                    btnConfirm.setVisibility(View.VISIBLE);
                    btnLater.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.GONE);
                }else{
                    btnConfirm.setVisibility(View.GONE);
                    btnLater.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initValues(Intent intent)
    {
        // Marks the guide as opened as soon as it is shown, before the user confirms or skips.
        MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.SETTING_GUIDE_OPEN, true);
    }

    /**
     * The order fixes which popup comes first: checkPermission(1), then 2, then 0. The first
     * failing check opens its popup and returns, so only one popup is open at a time. Example: if
     * 1 and 2 pass but 0 fails, the notification popup opens; once it is accepted this method runs
     * again, all three pass, and the guide exits with true.
     */
    public void checkAllRequests()
    {
        if (!checkPermission(1)) {
            UtilManager.ELog(TAG, "Request [DrawOverlay Permission]");
            Intent intent = new Intent(this, PopupPermissionOverlay.class);
            moveToActivityForResult(intent, Definition.REQ_OVERAPPS_PERMISSION);
            return;
        }

        if(!checkPermission(2)) {
            UtilManager.ELog(TAG, "Request [Ignore Battery Optimization Setting]");
            Intent intent = new Intent(this, PopupPermissionBattery.class);
            moveToActivityForResult(intent, Definition.REQ_BATTERY_SETTING);
            return;
        }

        if (!checkPermission(0)) {
            UtilManager.ELog(TAG, "Request [Notification Permission]");
            Intent intent = new Intent(this, PopupPermissionNoti.class);
            moveToActivityForResult(intent, Definition.REQ_NOTIFICATION_PERMISSION);
            return;
        }

        // Stored only when all three checks pass, just before leaving with a true result.
        MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.NOTIFICATION_AGREED, true);
        exitGuide(true);
    }

    /**
     * RESULT_OK is sent for both outcomes, so callers must read POPUP_GUIDE_RESULT rather than the
     * result code.
     */
    public void exitGuide(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_GUIDE_RESULT, result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled popup neither exits nor continues, so the guide stays open and Confirm can
        // be pressed again.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch(requestCode)
        {
            case Definition.REQ_OVERAPPS_PERMISSION:
            {
                // A missing extra counts as refusal here and ends the guide with false.
                if(data.getBooleanExtra("PopupSelectResult", false))
                {
                    UtilManager.ELog(TAG,"Request [Overlay Permission] Complete");
                    checkAllRequests();
                }else{
                    exitGuide(false);
                }
            }
            break;

            case Definition.REQ_BATTERY_SETTING: {
                if (data.getBooleanExtra("PopupSelectResult", false)) {
                    UtilManager.ELog(TAG, "Request [Battery Permission] Complete");
                    checkAllRequests();
                } else {
                    exitGuide(false);
                }
            }
            break;

            case Definition.REQ_NOTIFICATION_PERMISSION: {
                if (data.getBooleanExtra("PopupSelectResult", false)) {
                    UtilManager.ELog(TAG, "Request [Notification Permission] Complete");
                    checkAllRequests();
                }else{
                    exitGuide(false);
                }
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    // The back key is ignored while the guide is shown
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
