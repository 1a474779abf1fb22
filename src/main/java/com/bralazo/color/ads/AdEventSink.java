package com.bralazo.color.ads;

/**
 * Show outcome events of an AdRecordStore, set through setAdListener. They do nothing by default.
 */
public abstract class AdEventSink {
    public void onAdDismissed() {
    }

    public void onAdFailedToShow(int code, String message) {
    }
}
