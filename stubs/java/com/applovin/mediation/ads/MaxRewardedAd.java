// Stand-in for AppLovin MAX's MaxRewardedAd (com.applovin.mediation.ads): no ads service here. An ad loads
// at once; showing it reports it displayed, the reward earned, and then hidden. Callbacks run on the main
// thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MaxAd ad = new MaxAd() {
    };
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd() {
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd();
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(ad);
                listener.onUserRewarded(ad, new MaxReward() {
                });
                listener.onAdHidden(ad);
            }
        });
    }
}
