/*
 * Adapts the process-wide RewardedAdHelper to the AdRecordStore calls. Readiness checks and
 * showing go straight to the helper, and the helper's hidden and rewarded callbacks are passed on
 * to whichever listeners were last set. The placement argument is ignored, so every placement
 * shares the same ad.
 */
package com.bralazo.color.ads.applovin;

import android.app.Activity;

import com.bralazo.color.ads.AdCallback;
import com.bralazo.color.ads.AdEvent;
import com.bralazo.color.ads.AdEventSink;
import com.bralazo.color.ads.AdRecordStore;

/**
 * AdRecordStore over the shared RewardedAdHelper, which loads its ads by itself.
 */
public class RewardedAdStore implements AdRecordStore {
    /**
     * Kept because showAd needs the activity the ad is shown over.
     */
    private final Activity activity;
    private final RewardedAdHelper helper;
    private AdEvent rewardListener;
    private AdEventSink adListener;

    /**
     * Must run on the main thread: the first call creates the helper and its Handler.
     */
    public RewardedAdStore(Activity activity) {
        this.activity = activity;
        this.helper = RewardedAdHelper.getInstance(activity);
    }

    @Override
    public void preload(String placement) {
    }

    @Override
    public boolean isReady(String placement) {
        return helper.isReady();
    }

    @Override
    public boolean show(String placement) {
        // Returns false and shows nothing when no ad is loaded.
        if (!helper.isReady()) {
            return false;
        }
        helper.showAd(activity, new AdCallback() {
            @Override
            public void onHidden() {
                // Listeners are read when the callback fires, not when show runs, so a listener
                // set or cleared afterwards still takes effect.
                if (adListener != null) {
                    adListener.onAdDismissed();
                }
            }

            @Override
            public void onRewarded() {
                if (rewardListener != null) {
                    rewardListener.onRewarded();
                }
            }
        });
        return true;
    }

    @Override
    public void setRewardListener(AdEvent event) {
        this.rewardListener = event;
    }

    @Override
    public void setAdListener(AdEventSink sink) {
        this.adListener = sink;
    }
}
