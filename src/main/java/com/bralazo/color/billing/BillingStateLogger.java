/*
 * Connection listener that BillingHelper passes to startConnection. It only logs: response code 0
 * (OK) as success, any other code with its debug message, and a disconnect as an error, without
 * reconnecting.
 */
package com.bralazo.color.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingStateLogger implements BillingClientStateListener {
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            Log.d("BillingHelper", "onBillingSetupFinished: success");
        } else {
            Log.w("BillingHelper", "onBillingSetupFinished code: "
                    + billingResult.getResponseCode()
                    + " msg: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.e("BillingHelper", "onBillingServiceDisconnected: please retry in future");
    }
}
