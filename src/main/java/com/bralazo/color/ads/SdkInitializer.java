package com.bralazo.color.ads;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ad SDKs once, from the application. AdMob serves the banner and native ads, AppLovin MAX the
 * interstitial and rewarded ones.
 */
public class SdkInitializer {
    public static void init(Context context) {
        MobileAds.initialize(context);
        AppLovinSdk.initializeSdk(context);
    }
}
