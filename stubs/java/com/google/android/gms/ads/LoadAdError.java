// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads). The stand-in ads never fail.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
