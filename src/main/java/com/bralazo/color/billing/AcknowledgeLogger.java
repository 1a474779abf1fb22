package com.bralazo.color.billing;

import android.util.Log;

import com.android.billingclient.api.g;

class AcknowledgeLogger implements com.android.billingclient.api.b {
    @Override
    public void a(g billingResult) {
        Log.d("BillingHelper", "onAcknowledgePurchaseResponse: " + billingResult.b());
    }
}
