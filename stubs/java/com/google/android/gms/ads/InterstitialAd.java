// Stand-in for Google ads' full-screen ad: loads at once and shows nothing real.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Nothing to fetch: it is loaded at once and the listener hears so. */
    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("Set the ad unit id before loadAd.");
        }
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /** Whether it loaded and is not shown yet. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad once it loaded: an ad is shown only once. */
    public void show() {
        loaded = false;
    }
}
