package com.bralazo.color.ads;

/**
 * Reward event of an AdRecordStore, set through setRewardListener. It does nothing by default.
 */
public abstract class AdEvent {
    public void onRewarded() {
    }
}
