/*
 * Loads single Google native ads and hands them to ColorAppManager. loadNativeAd stores its ad as
 * the banner native ad and reports the result to the given listener. loadMainNativeAd stores its
 * ad as the main native ad and uses the static loading flag so only one main request is in flight
 * at a time.
 */
package com.bralazo.color.ads2;

import android.content.Context;

import com.chuanmo.android.funcolor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.util.LogUtil;

public class NativeAdLoader {
    /**
     * True from the start of a main native request until its load or failure callback;
     * loadNativeAd ignores it.
     */
    public static boolean loading = false;

    /**
     * Each call starts a new request with no in-flight guard. The listener gets onAdLoaded after
     * the ad is stored, or onAdFailed on a load error.
     */
    public static void loadNativeAd(Context context, final NativeAdListener listener) {
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.native_ads));
        AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Store the ad.
                ColorAppManager.getInstance().setBannerNativeAd(nativeAd);
                listener.onAdLoaded();
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Log the failure and notify the listener.
                LogUtil.info("lucknative", "Low native errorCode : " + loadAdError.getMessage());
                listener.onAdFailed();
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                // Methods in the NativeAdOptions.Builder class can be
                // used here to specify individual options settings.
                .setRequestMultipleImages(true).setVideoOptions(new VideoOptions.Builder().setStartMuted(false).build())
                .build()).build();

        LogUtil.info("lucknative", "Low native start load ");
        // Requests one ad; multiple images are allowed and video starts with sound.
        adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }


    public static void loadMainNativeAd(final Context context) {
        // A call made while a request is pending returns without loading, so the pending request
        // is not duplicated.
        if (loading) {
            LogUtil.info("luck", "native is loading...");
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.native_ads));
        AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Store the ad.
                        ColorAppManager.getInstance().setNativeAd(nativeAd);
                        // Cleared on both success and failure so a later call can request a new
                        // main ad.
                        loading = false;
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Log the failure.
                        LogUtil.info("lucknative", "main native errorCode : " + loadAdError.getMessage());
                        loading = false;
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setRequestMultipleImages(false)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(false).build())
                        .build())
                .build();

        LogUtil.info("lucknative", "main native start load ");
        // Set just before the request so that calls made while it runs are rejected by the check
        // above.
        loading = true;
        adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }
}
