package com.bralazo.color.ads;

/**
 * Empty base type, accepted by AdRecordStore.registerEvent.
 */
public abstract class AdEvent {
}
