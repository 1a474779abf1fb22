package com.bralazo.color.billing;

import android.util.Log;

import com.android.billingclient.api.g;
import com.android.billingclient.api.i;

class ConsumeLogger implements i {
    @Override
    public void a(g billingResult, String purchaseToken) {
        int responseCode = billingResult.b();
        Log.d("BillingHelper", "onConsumeResponse: " + billingResult.b() + " msg: " + purchaseToken);
    }
}
