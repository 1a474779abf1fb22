/*
 * Keeps one AppLovin MAX rewarded ad loaded, using the same singleton, backoff retry and
 * reload-after-close pattern as the interstitial helper. The constructor schedules the first load
 * after 2.5 seconds, and showAd records the AdCallback that the listener later uses for hidden,
 * clicked and rewarded events. Unlike the interstitial, a successful load does not call onLoaded,
 * and a display failure only reloads without notifying the callback.
 */
package com.bralazo.color.ads.applovin;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.chuanmo.android.funcolor.R;
import com.bralazo.color.ads.AdCallback;
import com.bralazo.color.util.AnalyticsUtil;
import com.bralazo.color.util.EventLogUtil;
import com.bralazo.color.util.LogUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdHelper {
    private Activity activity;
    private MaxRewardedAd rewardedAd;
    private static RewardedAdHelper instance;
    /**
     * Counts load failures since the last successful load; it is reset in onAdLoaded.
     */
    private int retryCount = 0;
    private AdCallback callback;

    private RewardedAdHelper(Activity activity) {
        this.activity = activity;
        // The ad is bound to the activity given at the first getInstance call.
        rewardedAd = MaxRewardedAd.getInstance(activity.getString(R.string.rewarded_high), activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtil.info("luck", "reward adUnitId success");
                retryCount = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Ad closed
                loadAd();
                // onAdHidden and onUserRewarded are separate events, so a closed ad does not by
                // itself mean the reward was granted.
                if (callback != null) {
                    callback.onHidden();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (callback != null) {
                    callback.onClicked();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                AnalyticsUtil.logLoadFailed("Rewarded");
                retryCount++;
                // Same backoff as the interstitial: 2, 4, 8, 16 and 32 seconds, then 64 seconds
                // for every further failure until a load succeeds.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                Handler handler = new Handler();
                LogUtil.info("luck", "reward adUnitId : " + adUnitId);
                LogUtil.info("luck", "reward errorCode : " + error.getMessage());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Ad failed to display. Try loading a new ad.
                loadAd();
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // The reward is reported to analytics and to the callback, then logged as an
                // ad_show event with action reward.
                AnalyticsUtil.logReward("rewarded_video");
                if (callback != null) {
                    callback.onRewarded();
                }
                JSONObject params = new JSONObject();
                try {
                    params.put("ad_type", "reward");
                    params.put("action", "reward");
                } catch (JSONException e) {
                }
                EventLogUtil.logEventWithType("ad_show", params);

            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }
        });
        // This Handler is bound to the constructing thread's Looper, so getInstance must run on a
        // Looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 2500);
    }

    public static RewardedAdHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new RewardedAdHelper(activity);
        }
        return instance;
    }

    private void loadAd() {
        LogUtil.info("luck", "reward adUnitId start load");
        rewardedAd.loadAd();
        AnalyticsUtil.logLoadRequested("Rewarded");
    }

    public boolean isReady() {
        return (rewardedAd != null && rewardedAd.isReady());
    }

    /**
     * 展示激励广告
     */
    public void showAd(Activity activity, AdCallback callback) {
        // The activity argument is only checked for null; the ad keeps the activity it got at
        // construction.
        if (activity == null) {
            LogUtil.error("加载RewardHelper失败。");
            return;
        }
        this.callback = callback;
        // If no ad is ready, nothing is shown and no callback event comes from this call, but the
        // stored callback still replaces the previous one.
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        }
    }
}
