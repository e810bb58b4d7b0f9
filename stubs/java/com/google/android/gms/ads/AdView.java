// Stand-in for Google ads' banner: an empty box of its ad size; loading fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    /** Nothing to fetch: the listener hears at once that the ad loaded. */
    public void loadAd(AdRequest request) {
        AdListener listener = getAdListener();
        if (listener != null) {
            listener.onAdLoaded();
        }
    }
}
