package com.bralazo.color.svg;

import android.graphics.Canvas;

/**
 * Something drawn over the picture by an SvgDrawer, on a canvas already in picture coordinates.
 */
public interface SvgLayer {
    void draw(Canvas canvas);
}
