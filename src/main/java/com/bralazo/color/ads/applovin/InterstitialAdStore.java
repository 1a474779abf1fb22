package com.bralazo.color.ads.applovin;

import android.app.Activity;

import com.bralazo.color.ads.AdCallback;
import com.bralazo.color.ads.AdEvent;
import com.bralazo.color.ads.AdEventSink;
import com.bralazo.color.ads.AdRecordStore;

/**
 * AdRecordStore over the shared InterstitialAdHelper, which loads its ads by itself. An
 * interstitial gives no reward, so the reward listener is never called.
 */
public class InterstitialAdStore implements AdRecordStore {
    private final InterstitialAdHelper helper;
    private AdEventSink adListener;

    /**
     * Must run on the main thread: the first call creates the helper and its Handler.
     */
    public InterstitialAdStore(Activity activity) {
        this.helper = InterstitialAdHelper.getInstance(activity);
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
        if (!helper.isReady()) {
            return false;
        }
        helper.showAd(new AdCallback() {
            @Override
            public void onHidden() {
                if (adListener != null) {
                    adListener.onAdDismissed();
                }
            }

            @Override
            public void onDisplayFailed() {
                if (adListener != null) {
                    adListener.onAdFailedToShow(-1, "display failed");
                }
            }
        });
        return true;
    }

    @Override
    public void setRewardListener(AdEvent event) {
    }

    @Override
    public void setAdListener(AdEventSink sink) {
        this.adListener = sink;
    }
}
