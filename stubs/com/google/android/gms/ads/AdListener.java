// Stand-in for Google Mobile Ads' AdListener (the ad service is not rebuilt): no ad loads, so no callback fires.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
