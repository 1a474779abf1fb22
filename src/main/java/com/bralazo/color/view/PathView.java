/*
 * Fits an SVG picture's block and overlay paths into the view on each draw: it unions their
 * bounds, scales that box uniformly into the view, centres it, and fills the blocks before the
 * overlays so overlays stay on top.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralazo.color.bean.ColorfulPath;

import java.util.ArrayList;

/**
 * Draws an SVG picture's paths: the blocks filled in their colours, then the other (overlay)
 * paths over them in theirs. The whole drawing is scaled to fit the view and centred.
 */
public class PathView extends View {
    /**
     * Both lists start empty, so the view draws nothing until the setters run.
     */
    private ArrayList<ColorfulPath> colorfulPaths = new ArrayList<>();
    private ArrayList<ColorfulPath> otherPaths = new ArrayList<>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private RectF pathBounds = new RectF();

    public PathView(Context context) {
        super(context);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColorfulPaths(ArrayList<ColorfulPath> paths) {
        colorfulPaths = paths;
        invalidate();
    }

    public void setOtherPaths(ArrayList<ColorfulPath> paths) {
        otherPaths = paths;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // the union of all path bounds is what gets fitted into the view
        bounds.setEmpty();
        for (ColorfulPath p : colorfulPaths) {
            p.getPath().computeBounds(pathBounds, true);
            bounds.union(pathBounds);
        }
        for (ColorfulPath p : otherPaths) {
            p.getPath().computeBounds(pathBounds, true);
            bounds.union(pathBounds);
        }
        // Empty bounds, from no paths or a zero width or height, stop here before a zero size
        // reaches the division below.
        if (bounds.isEmpty()) {
            return;
        }
        // The smaller ratio keeps the aspect; a 200 by 100 box in a 400 by 400 view gets scale 2,
        // is 400 by 200 on screen and is moved 100 px down.
        float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        canvas.save();
        canvas.translate((getWidth() - bounds.width() * scale) / 2, (getHeight() - bounds.height() * scale) / 2);
        canvas.scale(scale, scale);
        // Canvas transforms apply to points in reverse order: a point is first moved so the box
        // starts at 0,0, then scaled, then offset to centre.
        canvas.translate(-bounds.left, -bounds.top);
        paint.setStyle(Paint.Style.FILL);
        for (ColorfulPath p : colorfulPaths) {
            paint.setColor(p.getFillColor());
            canvas.drawPath(p.getPath(), paint);
        }
        for (ColorfulPath p : otherPaths) {
            paint.setColor(p.getFillColor());
            canvas.drawPath(p.getPath(), paint);
        }
        canvas.restore();
    }
}
