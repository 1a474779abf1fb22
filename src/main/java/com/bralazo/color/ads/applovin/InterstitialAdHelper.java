/*
 * Keeps one AppLovin MAX interstitial loaded for the app, reloading it after every close or
 * display failure and retrying failed loads with exponential backoff. getInstance creates the
 * single helper, and its constructor schedules the first load after five seconds. showAd stores
 * the caller's AdCallback in a field the listener reads, so events from a show go to the callback
 * of the latest showAd call. Closes are also logged as ad_show analytics events.
 */
package com.bralazo.color.ads.applovin;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.chuanmo.android.funcolor.R;
import com.bralazo.color.ads.AdCallback;
import com.bralazo.color.util.AnalyticsUtil;
import com.bralazo.color.util.EventLogUtil;
import com.bralazo.color.util.LogUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdHelper {
    MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive load failures since the last successful load; it drives the retry delay.
     */
    private int retryCount = 0;
    private Activity activity;
    /**
     * Created on the first getInstance call and kept from then on, bound to that call's activity.
     */
    private static InterstitialAdHelper instance;
    private AdCallback callback;

    /**
     * 默认加载的广告就是高级插屏
     */
    private InterstitialAdHelper(Activity activity) {
        this.activity = activity;
        interstitialAd = new MaxInterstitialAd(activity.getString(R.string.interstitial_high), activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtil.info("luck", "Interstitial onAdLoaded : ");
                retryCount = 0;
                if (callback != null) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Starts loading the next ad before notifying the caller, so one is being prepared
                // while the caller resumes.
                loadAd();
                // Interstitial ad is hidden. Pre-load the next ad
                if (callback != null) {
                    callback.onHidden();
                }
                JSONObject params = new JSONObject();
                try {
                    params.put("ad_type", "interstitial");
                    params.put("action", "show");
                } catch (JSONException e) {
                }
                EventLogUtil.logEventWithType("ad_show", params);

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                AnalyticsUtil.logClick("interstitial");
                if (callback != null) {
                    callback.onClicked();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                AnalyticsUtil.logLoadFailed("Interstitial");
                retryCount++;
                // The delay doubles per failure and is capped at 2^6 seconds: the first failure
                // waits 2 s, the third 8 s, and the sixth and later 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                // new Handler() binds to the calling thread's Looper, so the retry runs on the
                // thread that delivered this callback.
                Handler handler = new Handler();
                LogUtil.info("luck", "Interstitial adUnitId : " + adUnitId);
                LogUtil.info("luck", "Interstitial errorCode : " + error.getMessage());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d("luck", "interstitial onAdDisplayFailed : " + error.getMessage());
                loadAd();
                // Interstitial ad failed to display. Load the next ad
                if (callback != null) {
                    callback.onDisplayFailed();
                }
            }
        });
        // This Handler is created on the constructing thread, so getInstance must be called on a
        // thread with a Looper, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.info("luck", "Interstitial first load ! ");
                loadAd();
            }
        }, 5000);
    }

    public static InterstitialAdHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new InterstitialAdHelper(activity);
        }
        return instance;
    }

    private void loadAd() {
        interstitialAd.loadAd();
        AnalyticsUtil.logLoadRequested("Interstitial");
    }

    public boolean isReady() {
        return (interstitialAd != null && interstitialAd.isReady());
    }

    /**
     * 展示插屏广告
     */
    public void showAd(AdCallback callback) {
        this.callback = callback;
        // The callback is stored before this check, so it stays set even when nothing is shown.
        if (activity == null) {
            Log.e("luck", "加载InterstitialHelper失败。");
            return;
        }
        // When no ad is ready, nothing is shown and the callback gets no event from this call.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }
}
