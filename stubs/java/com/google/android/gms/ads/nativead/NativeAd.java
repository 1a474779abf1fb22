// Stand-in for Google Mobile Ads' NativeAd (com.google.android.gms.ads.nativead): an ad with no content;
// TemplateView shows a placeholder for it.
package com.google.android.gms.ads.nativead;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
