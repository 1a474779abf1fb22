// Stand-in for PhotoView's OnOutsidePhotoTapListener (com.github.chrisbanes.photoview): a tap beside the
// image. As the callers use it, it also gets the tapped point as fractions of the image (outside 0..1).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView view, float x, float y);
}
