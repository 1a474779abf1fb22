/*
 * Forwards every draw call unchanged to the wrapped layer, adding no drawing of its own.
 */
package com.bralazo.color.svg;

import android.graphics.Canvas;

public class SvgDrawer {

    private SvgLayer layer;

    public SvgDrawer(SvgLayer layer) {
        this.layer = layer;
    }

    public void draw(Canvas canvas) {
        layer.draw(canvas);
    }
}
