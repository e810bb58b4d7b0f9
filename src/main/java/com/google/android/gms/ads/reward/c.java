package com.google.android.gms.ads.reward;

/**
 * Callback set for reward ads. a(a_2) receives the reward and a_ receives an error code.
 */
public interface c {
    
    public void A_();
    public void B_();
    public void C_();
    public void D_();
    public void a(a_2 reward);
    public void a_(int errorCode);
    public void d();
    public void z_();
    
}
