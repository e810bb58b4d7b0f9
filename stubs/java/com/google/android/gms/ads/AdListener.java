// Stand-in for Google ads' listener of a banner or interstitial.
package com.google.android.gms.ads;

public class AdListener {

    /** The ad loaded. */
    public void onAdLoaded() {
    }
}
