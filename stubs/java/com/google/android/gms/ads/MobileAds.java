// Stand-in for Google ads' entry point: records the app id and hands out rewarded video ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static String appId;

    private MobileAds() {
    }

    /** Initialises ads for the app; rewarded videos load only afterwards. */
    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    /** Whether initialize ran with an app id. */
    public static boolean isInitialized() {
        return appId != null && !appId.isEmpty();
    }
}
