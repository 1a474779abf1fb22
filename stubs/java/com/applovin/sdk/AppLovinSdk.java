// Stand-in for AppLovin's AppLovinSdk (com.applovin.sdk): nothing to start here.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
        Log.d("AppLovinSdk", "stand-in initialised");
    }
}
