package com.google.android.gms.ads.reward;

/**
 * Callback set for reward ads. onRewarded(RewardItem) receives the reward and
 * onRewardedVideoAdFailedToLoad receives an error code.
 */
public interface RewardedVideoAdListener {
    
    public void A_();
    public void B_();
    public void C_();
    public void D_();
    public void onRewarded(RewardItem reward);
    public void onRewardedVideoAdFailedToLoad(int errorCode);
    public void d();
    public void z_();
    
}
