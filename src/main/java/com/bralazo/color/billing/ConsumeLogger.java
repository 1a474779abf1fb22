/*
 * Fallback consume callback for BillingHelper when no custom listener is set; it logs the response
 * code and the consumed purchase token.
 */
package com.bralazo.color.billing;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class ConsumeLogger implements ConsumeResponseListener {
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        int responseCode = billingResult.getResponseCode();
        Log.d("BillingHelper", "onConsumeResponse: " + billingResult.getResponseCode() + " msg: " + purchaseToken);
    }
}
