// Stand-in for PhotoView's OnViewDragListener (com.github.chrisbanes.photoview): the image was dragged by
// dx, dy view pixels.
package com.github.chrisbanes.photoview;

public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
