/*
 * Offers ad removal in exchange for watching a rewarded ad. onCreate binds the views, wires the
 * buttons and starts loading an ad; once one loads, the reward button turns active and a tap shows
 * it. Earning the reward stores the current time under AD_REMOVE_TIME and finishes with RESULT_OK,
 * while Close and Back finish with RESULT_CANCELED. mRewardedAd is the shared state: null means no
 * ad is ready, and both the load callback and the reward flow write it.
 */
package com.pelrivik.stopsmoking.view.popup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.activity.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Date;

public class PopupRewardAd extends BaseActivity
{
    public static final String TAG = "PopupRewardAd";

    Button btnClose;
    Button btnReward;

    TextView textTitle;
    TextView textMessage;

    /**
     * Ad that is loaded and ready to show; it is null until onAdLoaded, after a failed load and
     * after each show.
     */
    private RewardedAd mRewardedAd;
    boolean is_reward_ad_off = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_reward);
        initView();
        setBtnClickListener();
        initRewardAd();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Runs after super.onDestroy, handing the view tree to RecycleUtils and then hinting a
        // collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Set after super.finish so the fade-out replaces the default exit animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView()
    {
        btnClose = findViewById(R.id.btnClose);
        btnReward = findViewById(R.id.btnReward);

        textTitle = findViewById(R.id.textTitle);
        textMessage = findViewById(R.id.textMessage);

        MApp.getMAppContext().setNormalFontToView(textMessage, btnClose, btnReward);
        MApp.getMAppContext().setBoldFontToView(textTitle);
    }

    private void setBtnClickListener()
    {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while no ad has loaded only toasts, so the user can tap again after
                // onAdLoaded arrives.
                if (mRewardedAd != null) {
                    mRewardedAd.show(PopupRewardAd.this, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    // Handle the reward.
                                    UtilManager.ELog(TAG, "Reward Complete!");

                                    // Clears the ad and grays the button, then records the current
                                    // time as the ad-removal time, formatted by
                                    // UtilManager.dateToString, before returning RESULT_OK.
                                    mRewardedAd = null;
                                    btnReward.setBackgroundResource(R.drawable.gray_button);

                                    MApp.getMAppContext().getDataManager().setPrefString(Definition.AD_REMOVE_TIME,
                                            UtilManager.dateToString(new Date()));

                                    Toast.makeText(getApplicationContext(), getString(R.string.ad_remove_complete), Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                    // An ad shows only once: if the viewer closes it before the reward, the next
                    // tap needs a fresh one, so it is loaded now.
                    mRewardedAd = null;
                    initRewardAd();
                } else {
                    UtilManager.ELog(TAG, "Reward Ad Not ready!");
                    Toast.makeText(getApplicationContext(), getString(R.string.ad_remove_not_ready), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initRewardAd()
    {
        // Clearing first means a tap during the load sees no ad rather than the one just shown.
        mRewardedAd = null;
        String adUnitId = getString(R.string.admob_reward);
        // When DEBUG_MODE is set, the test ad unit replaces the live one.
        if (Definition.DEBUG_MODE) {
            adUnitId = getString(R.string.admob_test_reward);
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(PopupRewardAd.this, adUnitId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        UtilManager.ELog(TAG, "[" + loadAdError.getCode() + "]Reward onAdFailedToLoad:" + loadAdError.getMessage());
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        UtilManager.ELog(TAG, "Reward onAdLoaded!");
                        // Only a successful load switches the button to its active look and label;
                        // after a failure the button keeps its current look and taps reach the
                        // not-ready branch.
                        mRewardedAd = rewardedAd;
                        btnReward.setBackgroundResource(R.drawable.send_button);
                        btnReward.setText(R.string.ad_remove_reward);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            // Back is reported the same way as the Close button.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
