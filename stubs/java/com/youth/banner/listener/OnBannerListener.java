// Stand-in for youth Banner 1.4's OnBannerListener (com.youth.banner.listener): a click on the image at
// position (0-based, in the order given to setImages).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
