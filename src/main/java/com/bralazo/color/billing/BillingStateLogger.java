package com.bralazo.color.billing;

import android.util.Log;

import com.android.billingclient.api.g;

class BillingStateLogger implements com.android.billingclient.api.e_2 {
    @Override
    public void a(g billingResult) {
        if (billingResult.b() == 0) {
            Log.d("BillingHelper", "onBillingSetupFinished: success");
        } else {
            Log.w("BillingHelper", "onBillingSetupFinished code: "
                    + billingResult.b()
                    + " msg: " + billingResult.a());
        }
    }

    @Override
    public void b() {
        Log.e("BillingHelper", "onBillingServiceDisconnected: please retry in future");
    }
}
