// Stand-in for Google Mobile Ads' interstitial (the ad service is not rebuilt): no ad ever loads, isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing, while the real one opens a loaded ad.
     */
    public void show() {
    }
}
