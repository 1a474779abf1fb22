// Stand-in for AppLovin MAX's MaxError (com.applovin.mediation). The stand-in ads never fail.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
