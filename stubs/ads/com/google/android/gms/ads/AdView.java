/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served here): only the members this app
 * calls. Every request is filled the way a test ad unit fills it, with callbacks posted to the main
 * looper; no network, no real ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner that shows a plain "Test Ad" label once loaded. */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The SDK throws when the size is set a second time; this stub just replaces it.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSize == null || adUnitId == null || adUnitId.isEmpty()) {
                if (adListener != null)
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: ad size and ad unit id must be set"));
                return;
            }
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Test Ad");
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
            label.setGravity(Gravity.CENTER);
            addView(label, new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext())));
            if (adListener != null)
                adListener.onAdLoaded();
        });
    }
}
