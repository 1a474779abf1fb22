// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads). The stand-in ads never fail.
package com.google.android.gms.ads;

public class LoadAdError {

    public String getMessage() {
        return "";
    }
}
