package com.bralazo.color.ads;

/**
 * Checks and records are keyed by ad unit string. Registration takes an AdEvent.
 */
public interface AdRecordStore {
    void recordEvent(String adUnit);

    boolean isRecorded(String adUnit);

    boolean isEnabled(String adUnit);

    void registerEvent(AdEvent event);

    void unregisterEvent(AdEventSink sink);
}
