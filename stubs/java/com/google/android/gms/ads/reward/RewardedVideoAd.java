// Stand-in for Google ads' rewarded video: loads at once and "plays" instantly when shown.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * The listener's callbacks: loaded, opened, started, completed, then onRewarded, closed; left the
 * application never runs, since nothing leaves the app. A load before MobileAds is
 * initialised or without an ad unit id fails with ERROR_INVALID_REQUEST.
 */
public final class RewardedVideoAd {
    public static final int ERROR_INVALID_REQUEST = 1;

    /** What one watched video earns. */
    static final String REWARD_TYPE = "reward";
    static final int REWARD_AMOUNT = 1;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = MobileAds.isInitialized() && adUnitId != null && !adUnitId.isEmpty();
        if (listener != null) {
            if (loaded) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(ERROR_INVALID_REQUEST);
            }
        }
    }

    /** Whether a video loaded and is not shown yet. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Plays the loaded video to its end at once; a video plays only once. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem(REWARD_TYPE, REWARD_AMOUNT));
            listener.onRewardedVideoAdClosed();
        }
    }

    /** Pauses: a video plays at once, so there is nothing running to pause. */
    public void pause(Context context) {
    }

    /** Resumes: nothing was paused. */
    public void resume(Context context) {
    }

    /** Destroys: the listener and any loaded video are let go. */
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
