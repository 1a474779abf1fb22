// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): nothing to start here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.d("MobileAds", "stand-in initialised");
    }
}
