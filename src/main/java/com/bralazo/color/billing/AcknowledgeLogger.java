/*
 * Fallback acknowledge callback for BillingHelper when no custom listener is set; it only logs the
 * response code.
 */
package com.bralazo.color.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

class AcknowledgeLogger implements AcknowledgePurchaseResponseListener {
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Log.d("BillingHelper", "onAcknowledgePurchaseResponse: " + billingResult.getResponseCode());
    }
}
