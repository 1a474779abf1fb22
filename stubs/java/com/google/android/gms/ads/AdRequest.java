// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): no ads service here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
