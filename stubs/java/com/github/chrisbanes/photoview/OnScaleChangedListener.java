// Stand-in for PhotoView's OnScaleChangedListener (com.github.chrisbanes.photoview).
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
