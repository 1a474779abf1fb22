/*
 * Receives BillingHelper's purchase results: priced purchases and picture unlocks.
 */
package com.bralazo.color.iap;

public interface IapListener {
    void onPurchased(String productId, double price, String currencyType, String orderId);
    void onPictureUnlocked();
}
