/*
 * A PhotoView that layers extra drawing around its zoomable image: an optional background, either
 * a Picture or a Bitmap, underneath, then the image itself, then a text picture and overlay
 * drawers on top. All layers go through the same image matrix, so they pan and zoom together.
 * Ripple mode replaces this stack with the background alone. Navigation helpers move the view
 * using SvgRenderer's canvas size, either to the first unfilled region at high zoom or back to the
 * whole canvas at scale 1.
 */
package com.bralazo.color.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PathImageView extends PhotoView {
    /**
     * Typed as Object so it can hold either a Picture or a Bitmap; onDraw draws those two types
     * and skips anything else without error.
     */
    private Object bgPicture = null;// 设置背景图片
    /**
     * setRippleMode is the setter that also triggers a redraw; assigning this field directly does
     * not.
     */
    boolean rippleMode = false;
    private Picture textPicture;
    private ArrayList<SvgDrawer> overlays = new ArrayList<>();

    public PathImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayer();
    }

    public PathImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayer();
    }

    public PathImageView(Context context) {
        super(context);
        initLayer();
    }

    private void initLayer() {
        // Below API 23 the view renders in a software layer; from API 23 on the default layer type
        // is kept.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            useSoftwareLayer();
        }
    }

    private void useSoftwareLayer() {
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.w("PathImageView", "Unexpected failure calling setLayerType", e);
        }

        invalidate();
    }

    /**
     * Walks regions in list order and focuses the first one whose key is not in filledColorIds.
     * The view is centred on that region's centre, truncated to integers, then animated to 12x
     * zoom about the middle of the view. Returns false, leaving the view unchanged, when every
     * region is filled or the list is empty.
     */
    public boolean highlightNextUnfilled(List<SvgPath> regions, ArrayList<String> filledColorIds) {
        for (int i = 0; i < regions.size(); i++) {
            SvgPath svgPath = regions.get(i);
            if (!filledColorIds.contains(svgPath.getKey())) {
                centerOn((int) svgPath.getCenterX(), (int) svgPath.getCenterY(),
                        SvgRenderer.canvasWidth, SvgRenderer.canvasHeight);
                setScale(12.f,
                        getWidth() * 0.5f,
                        getHeight() * 0.5f,
                        true);
                return true;
            }
        }
        return false;
    }

    public Object getBgPicture() {
        return bgPicture;
    }

    public boolean hasBgPicture() {
        return bgPicture != null;
    }

    /**
     * Centres on the middle of the canvas, for example (1024, 1024) for a 2048 by 2048 canvas, and
     * animates back to scale 1.
     */
    public void resetView() {
        centerOn(SvgRenderer.canvasWidth / 2, SvgRenderer.canvasHeight / 2,
                SvgRenderer.canvasWidth, SvgRenderer.canvasHeight);
        setScale(1.f, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rippleMode) {
            // in ripple mode only the background is drawn
            canvas.save();
            // The save and restore around this concat keep the matrix from carrying over into
            // later drawing in the same pass.
            Matrix matrix = getImageMatrix();
            if (matrix != null) {
                canvas.concat(matrix);
            }
            if (bgPicture instanceof Picture) {
                ((Picture) bgPicture).draw(canvas);
            }
            else if (bgPicture instanceof Bitmap) {
                canvas.drawBitmap((Bitmap) bgPicture, 0, 0, null);
            }
            canvas.restore();
        }
        else {
            int index = 0;

            if (bgPicture != null) {
                // The background is drawn into its own layer and restored to that count. This
                // undoes the image matrix applied here before super.onDraw draws the image with
                // its own matrix.
                index = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
                Matrix matrix = getImageMatrix();
                if (matrix != null) {
                    canvas.concat(matrix);
                }
                if (bgPicture instanceof Picture) {
                    ((Picture) bgPicture).draw(canvas);
                }
                else if (bgPicture instanceof Bitmap) {
                    canvas.drawBitmap((Bitmap) bgPicture, 0, 0, null);
                }

                canvas.restoreToCount(index);
            }

            // The main drawable is drawn above the background and below the text.
            super.onDraw(canvas);
            // Text and overlays share one concat of the image matrix so they line up with the
            // image. Overlays are drawn only when a text picture is set.
            if (this.getScale() > 0 && textPicture != null) {
                Matrix matrix = getImageMatrix();
                if (matrix != null) {
                    canvas.concat(matrix);
                }

                textPicture.draw(canvas);
                for (SvgDrawer overlay : overlays) {
                    overlay.draw(canvas);
                }
            }
        }
    }

    /**
     * Takes effect only on the next redraw, since no invalidate is issued here, unlike
     * setRippleMode.
     */
    public void setBgBitmap(Object pictureOrBitmap) {
        bgPicture = pictureOrBitmap;
    }

    public void setRippleMode(boolean value) {
        rippleMode = value;
        invalidate();
    }

    public void setTextPicture(Picture picture) {
        // Like setBgBitmap, this does not invalidate, so the new text appears at the next redraw.
        textPicture = picture;
    }
}
