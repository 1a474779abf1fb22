// Stand-in for ironSource's IronSource (com.ironsource.mediationsdk): the lifecycle calls have nothing to do.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
