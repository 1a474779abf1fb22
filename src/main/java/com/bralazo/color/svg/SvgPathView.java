/*
 * A PhotoView that draws, over its image, one of several pre-rendered pictures chosen by zoom
 * level. pictureMap is keyed by whole-number scale. onDraw floors the current scale, looks up that
 * key, and draws the matching picture through the image matrix so it follows pan and zoom.
 */
package com.bralazo.color.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.HashMap;

public class SvgPathView extends PhotoView {
    private SparseArray<Object> regionSparseArray = new SparseArray<>();
    private HashMap<Float, Picture> pictureMap;
    private Paint paint ;
    public void setTextPicture(android.graphics.Picture pc) {
    }

    public SvgPathView(Context context) {
        super(context);
        initPaint();
    }

    public SvgPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SvgPathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        // Set up a default Paint object
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pictureMap != null) {
            // Example: a scale of 2.7 floors to 2 and looks up key 2.0f. A zoom level with no
            // entry draws nothing extra, and a null map skips this step.
            int wholeScale = (int)Math.floor(getScale());
            Picture pic = pictureMap.get((float) wholeScale);
            if (pic != null) {
                Matrix matrix = getImageMatrix();
                if (matrix != null) {
                    canvas.concat(matrix);
                }
                pic.draw(canvas);
            }
        }
    }

    public void setPictureMap(HashMap<Float, Picture> pictureMap) {
        // The map is held by reference and read at draw time; no redraw is requested here.
        this.pictureMap = pictureMap;
    }
}
