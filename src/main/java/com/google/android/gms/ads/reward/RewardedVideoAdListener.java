package com.google.android.gms.ads.reward;

/**
 * Callback set for reward ads. onRewarded(RewardItem) receives the reward and
 * onRewardedVideoAdFailedToLoad receives an error code.
 */
public interface RewardedVideoAdListener {
    
    public void onRewardedVideoStarted();
    public void onRewardedVideoAdLoaded();
    public void onRewardedVideoAdClosed();
    public void onRewardedVideoAdLeftApplication();
    public void onRewarded(RewardItem reward);
    public void onRewardedVideoAdFailedToLoad(int errorCode);
    public void onRewardedVideoCompleted();
    public void onRewardedVideoAdOpened();
    
}
