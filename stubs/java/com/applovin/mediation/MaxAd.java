// Stand-in for AppLovin MAX's MaxAd (com.applovin.mediation): a loaded ad, handed to the listener callbacks.
package com.applovin.mediation;

public interface MaxAd {
}
