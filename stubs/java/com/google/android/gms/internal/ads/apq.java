// Stand-in for Google ads' banner state behind com.google.android.gms.ads.BaseAdView: listener, sizes and ad unit id.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class apq {
    private AdListener listener;
    private AdSize[] sizes;
    private String adUnitId;

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void a(AdSize[] sizes) {
        this.sizes = sizes;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener b() {
        return listener;
    }

    /** The first size; throws NullPointerException before any size is set. */
    public AdSize c() {
        return sizes[0];
    }

    public String e() {
        return adUnitId;
    }
}
