/*
 * Completion callbacks for a single native ad load, success or failure.
 */
package com.bralazo.color.ads2;

public interface NativeAdListener {

    void onAdLoaded();

    void onAdFailed();
}
