// Stand-in for youth Banner 1.4's BannerConfig (com.youth.banner): the called style constant.
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
}
