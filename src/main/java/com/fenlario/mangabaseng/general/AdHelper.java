package com.fenlario.mangabaseng.general;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenlario.mangabaseng.R;

/**
 * Builds banner views and shows interstitial ads through the Google Mobile Ads SDK, each using an
 * ad unit id from string resources. The static adsEnabled flag gates all of it: when it is false
 * the banner methods return null and showInterstitial does nothing, so callers must handle a null
 * view.
 */
public abstract class AdHelper {

    public static boolean adsEnabled = true;

    /**
     * The ad request is sent before the view is returned.
     */
    private static View buildBanner(Context context, AdSize adSize, int stringId ) {
        View banner = null;
        if (adsEnabled) {
            AdView adView = new AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId(context.getString(stringId));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            banner = adView;
        }
        return banner;
    }

    public static View createLargeBanner(Context context) {
        return buildBanner(context, AdSize.LARGE_BANNER, R.string.banner_ad_unit_id_large);
    }

    public static View createBanner(Context context) {
        return buildBanner(context, AdSize.BANNER, R.string.banner_ad_unit_id_large);
    }

    public static void showInterstitial(Context context) {
        final InterstitialAd interstitial = createInterstitial(context);
        if (interstitial != null) {
            // The listener is set before loadAd so the load callback is not missed, and the ad is
            // shown as soon as it has loaded.
            interstitial.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (interstitial.isLoaded())
                        interstitial.show();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Returns null when ads are disabled.
     */
    private static InterstitialAd createInterstitial(Context context) {
        InterstitialAd interstitial = null;
        if (adsEnabled) {
            interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        }
        return interstitial;
    }

}
