/*
 * Billing operations the app uses: launching one-time and subscription purchases, querying product
 * details and owned purchases, checking readiness, and registering the IapListener that receives
 * results. BillingHelper implements it on Play Billing.
 */
package com.bralazo.color.billing;

import android.app.Activity;

import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bralazo.color.iap.IapListener;

import java.util.List;

public interface BillingApi {
    void buy(Activity activity, String sku);

    boolean isSubscribed(List<String> skus);

    void queryInAppDetails(List<String> skus, SkuDetailsResponseListener skuDetailsResponseListener);

    void buySub(Activity activity, String sku);

    String getSubscribedSku();

    void querySubDetails(List<String> skus, SkuDetailsResponseListener skuDetailsResponseListener);

    boolean isReady();

    void endConnection();

    void setOnIapListener(IapListener iapListener);
}
