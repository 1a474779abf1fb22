/*
 * Draws a frame on top of the image. With the constellation flag set, it fills a small right
 * triangle in each corner and strokes a thin colored border; otherwise it strokes a thick white
 * border. Every constructor runs init, which scales the corner size from dp to pixels and builds
 * the paints that onDraw reads.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bralazo.color.util.ScreenUtil;

public class TriangleImageView extends AppCompatImageView {

    private Paint fillPaint;
    private Paint strokePaint;
    private Paint whiteStrokePaint;

    /**
     * Corner leg lengths are given in dp and turned into pixels once by init. Because they are
     * ints, the scaled size is truncated, so at density 2.625 the value 13 becomes 34 px.
     */
    private int triangleWidth = 13, triangleHeight = 13; //dp
    private boolean constellation = false;

    public TriangleImageView(Context context) {
        super(context);
        init(context);
    }

    public TriangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TriangleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds a right triangle with its legs on the left and bottom edges; the last lineTo returns
     * to the start, as close also would. The other three corner methods mirror this across the
     * axes.
     */
    private void drawBottomLeft(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - triangleHeight);
        path.lineTo(0, getHeight());
        path.lineTo(triangleWidth, getHeight());
        path.lineTo(0, getHeight() - triangleHeight);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    private void drawTopLeft(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, triangleHeight);
        path.lineTo(0, 0);
        path.lineTo(triangleWidth, 0);
        path.lineTo(0, triangleHeight);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    private void drawBottomRight(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - triangleWidth, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - triangleHeight);
        path.lineTo(getWidth() - triangleWidth, getHeight());
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    private void drawTopRight(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), triangleHeight);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - triangleWidth, 0);
        path.lineTo(getWidth(), triangleHeight);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        triangleWidth *= density;
        triangleHeight *= density;

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.parseColor("#5BD9EC"));
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#5BD9EC"));
        strokePaint.setAntiAlias(true);

        // The stroke is centered on the rectangle edge drawn in onDraw, so only the inner half of
        // this width falls inside the view.
        strokePaint.setStrokeWidth(ScreenUtil.dp2px(context, 3.0F));

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setColor(Color.WHITE);
        whiteStrokePaint.setAntiAlias(true);

        whiteStrokePaint.setStrokeWidth(ScreenUtil.dp2px(context, 8.0F));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The triangles are drawn before the border, so the border is painted over their edges.
        if (constellation) {
            drawTopLeft(canvas);
            drawBottomLeft(canvas);
            drawBottomRight(canvas);
            drawTopRight(canvas);

            canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), whiteStrokePaint);
        }
    }

    /**
     * Only stores the flag and requests no redraw, so the new frame appears on the view's next
     * draw.
     */
    public void setConstellation(boolean constellation) {
        this.constellation = constellation;
    }

}
