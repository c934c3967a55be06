/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served here): only the members this app
 * calls. Every request is filled the way a test ad unit fills it, with callbacks posted to the main
 * looper; no network, no real ads.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A rewarded ad that is watched to the end at once: show() grants the test unit's reward, unless
 * a test has the viewer close it first. Like a real ad, each one shows only once.
 */
public class RewardedAd {
    public static boolean watchedToEnd = true;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty())
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: missing ad unit id"));
            else
                callback.onAdLoaded(new RewardedAd());
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        boolean first = !shown;
        shown = true;
        // A repeated show() does nothing here; the SDK reports it as a failure to show.
        if (first && watchedToEnd)
            new Handler(Looper.getMainLooper()).post(() -> listener.onUserEarnedReward(new RewardItem() { }));
    }
}
