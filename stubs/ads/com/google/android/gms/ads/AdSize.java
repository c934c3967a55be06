/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served here): only the members this app
 * calls. Every request is filled the way a test ad unit fills it, with callbacks posted to the main
 * looper; no network, no real ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner is as wide as asked and 50dp high (60dp on wide screens). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height here follows width alone; the SDK also goes by the device screen.
        return new AdSize(width, width >= 600 ? 60 : 50);
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
