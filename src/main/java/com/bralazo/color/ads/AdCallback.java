/*
 * Ad show lifecycle callbacks; only onHidden is required, the rest default to nothing.
 */
package com.bralazo.color.ads;

public abstract class AdCallback {
    public abstract void onHidden();

    public void onClicked() {
    }

    public void onLoaded() {
    }

    public void onDisplayFailed() {
    }

    public void onRewarded() {
    }
}
