package com.bralazo.color.ads2;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.chuanmo.android.funcolor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAdHelper {

    /** 根据屏幕宽度，计算自适应横幅尺寸 */
    private static AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Adaptive banners take their width in dp, so pixels are divided by density. For example,
        // 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /** 自适应横幅 */
    public static void showAdaptiveBanner(Activity activity, final FrameLayout frameLayout) {
        // With a null activity or container, this only logs and returns. No view is added.
        if(activity == null || frameLayout == null) {
            Log.d("AdMobBnnerHelper", "showAdaptiveBanner failed: params is null.");
            return;
        }

        String adUnit = activity.getString(R.string.admob_banner);
        // 创建一个BannerAdView
        final BaseAdView adView = new AdView(activity);
        adView.setAdUnitId(adUnit);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The banner is pinned to the bottom centre. WRAP_CONTENT lets it take the size set below.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // 添加到传入的容器上
        frameLayout.addView(adView, layoutParams);

        // 获取一个AdRequest
        final AdRequest adRequest = new AdRequest.Builder().build();
        // set the computed adSize for the AdView
        AdSize adSize = getAdSize(activity);
        // The size and unit must be set before loadAd further down. The view is already in the
        // container, with no size yet.
        adView.setAdSize(adSize);
        // 设置监听
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.d("AdMobBnnerHelper", "onAdClicked");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d("AdMobBnnerHelper", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.d("AdMobBnnerHelper", "onAdFailedToLoad:" + adError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("AdMobBnnerHelper", "onAdLoaded");
                // The container is made visible only after a successful load. A failure leaves its
                // visibility unchanged.
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("AdMobBnnerHelper", "onAdOpened");
            }
        });
        // Each call adds another AdView to the same container rather than replacing an earlier
        // one.
        adView.loadAd(adRequest);
    }
}
