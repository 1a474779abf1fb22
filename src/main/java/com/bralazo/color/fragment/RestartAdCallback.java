/*
 * Interstitial ad callback for restart: when the ad is hidden, the reset artwork opens through the
 * fragment's openArtwork.
 */
package com.bralazo.color.fragment;

import com.bralazo.color.ads.AdCallback;

class RestartAdCallback extends AdCallback {
    final RecordActionListener action;

    RestartAdCallback(RecordActionListener action) {
        this.action = action;
    }

    @Override
    public void onHidden() {
        action.listener.fragment.openArtwork(action.info);
    }
}
