/*
 * Interstitial ad callback for the continue action: once the ad is hidden, the chosen record's
 * artwork opens in the fragment.
 */
package com.bralazo.color.fragment;

import com.bralazo.color.ads.AdCallback;

class ContinueAdCallback extends AdCallback {
    final RecordActionListener action;

    ContinueAdCallback(RecordActionListener action) {
        this.action = action;
    }

    @Override
    public void onHidden() {
        action.listener.fragment.openArtwork(action.info);
    }
}
