/*
 * Loads and shows Google Mobile Ads banner and interstitial ads for one Activity. initInterstitial
 * has to run before showInterstitial can show anything, and before the banner listener calls
 * requestInterstitial, because that method uses the interstitial field. loadBanner adds a banner
 * to the given container only when AppUtils.shouldShowAds allows it, and toggles the container's
 * visibility from the ad's events. Both ad types store the current time under "last_time_ads" when
 * the user leaves the app through an ad.
 */
package com.alnozo.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alnozo.cleanify.R;
import com.alnozo.util.AppUtils;

public class AdManager {
    private Activity activity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    public AdManager(Activity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = prefs.edit();
    }

    private void requestInterstitial() {
        // The emulator and one named device are registered as test devices, which receive test ads
        // instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitialAd.loadAd(adRequest);
    }

    public void initInterstitial() {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.full_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // commit writes synchronously, so the timestamp is stored before control leaves
                // the app.
                editor.putLong("last_time_ads", System.currentTimeMillis());
                editor.commit();
            }
        });
        requestInterstitial();
    }

    public void loadBanner(final ViewGroup container) {
        boolean shouldShowAds = AppUtils.shouldShowAds(activity);
        if (shouldShowAds) {
            bannerAd = new AdView(activity);
            bannerAd.setAdSize(AdSize.SMART_BANNER);
            bannerAd.setBackgroundColor(Color.TRANSPARENT);
            bannerAd.setAdUnitId(activity.getString(R.string.banner_ads));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerAd.setLayoutParams(layoutParams);
            container.addView(bannerAd);

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("YOUR_TEST_DEVICE_ID");
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            AdRequest adRequest = builder.build();

            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // After the user leaves through the banner, its container is hidden and a new
                    // interstitial is requested.
                    container.setVisibility(View.GONE);
                    editor.putLong("last_time_ads", System.currentTimeMillis());
                    editor.commit();
                    requestInterstitial();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container becomes visible only once a banner ad has actually loaded.
                    container.setVisibility(View.VISIBLE);
                }
            });
            bannerAd.loadAd(adRequest);
        }
    }

    public void showInterstitial() {
        // Nothing is shown, and no error is raised, when initInterstitial has not run or no ad has
        // finished loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

}
