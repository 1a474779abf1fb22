package com.bralazo.color.ads;

/**
 * Empty base type, accepted by AdRecordStore.unregisterEvent.
 */
public abstract class AdEventSink {
}
