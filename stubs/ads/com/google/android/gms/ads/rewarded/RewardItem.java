/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served here): only the members this app
 * calls. Every request is filled the way a test ad unit fills it, with callbacks posted to the main
 * looper; no network, no real ads.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
