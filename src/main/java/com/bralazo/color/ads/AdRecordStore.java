package com.bralazo.color.ads;

/**
 * One ad as EditActivity uses it. Each call names its placement, the place in the screen the ad is
 * shown for. show returns false when no ad is ready, and then nothing is shown.
 */
public interface AdRecordStore {
    void preload(String placement);

    boolean isReady(String placement);

    boolean show(String placement);

    void setRewardListener(AdEvent event);

    void setAdListener(AdEventSink sink);
}
