// Stand-in for AppLovin MAX's MaxReward (com.applovin.mediation): the reward handed to onUserRewarded.
package com.applovin.mediation;

public interface MaxReward {
}
