/*
 * Paints a palette swatch in layers on each draw: an optional selection ring, the filled circle, a
 * progress arc inside its edge and the centred number, with arc and number in white or dark grey
 * depending on how dark the fill is.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralazo.color.util.ColorIndexEncoder;

/**
 * Palette swatch: a circle filled with the colour, its number in the middle, and an arc along the
 * edge showing what share of the colour is painted. A selected swatch also gets an outer ring.
 */
public class CircleView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float density;
    private int color = Color.WHITE;
    private String text = "";
    /**
     * 0 to 100.
     */
    private float progress;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setText(String text) {
        // Null becomes an empty string, which onDraw treats as no number.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = 3 * density;
        int contrast = ColorIndexEncoder.isDark(color) ? Color.WHITE : Color.DKGRAY;

        // The 2dp ring is centred 1dp in from the edge so it ends at the view's border; the fill
        // then shrinks by 3dp, leaving a 1dp gap between them.
        if (isSelected()) {
            ringPaint.setStrokeWidth(2 * density);
            ringPaint.setColor(Color.DKGRAY);
            canvas.drawCircle(cx, cy, radius - density, ringPaint);
            radius -= 3 * density;
        }
        fillPaint.setColor(color);
        canvas.drawCircle(cx, cy, radius, fillPaint);

        if (progress > 0) {
            // Centring the stroke half its width in from the fill's edge keeps the arc within the
            // circle.
            float r = radius - stroke / 2;
            arcRect.set(cx - r, cy - r, cx + r, cy + r);
            ringPaint.setStrokeWidth(stroke);
            ringPaint.setColor(contrast);
            // Progress over 100 is capped at a full circle; 50 sweeps 180 degrees clockwise from
            // the top.
            canvas.drawArc(arcRect, -90, 360 * Math.min(progress, 100f) / 100f, false, ringPaint);
        }

        if (text.length() > 0) {
            textPaint.setColor(contrast);
            textPaint.setTextSize(radius * 0.8f);
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs sit centred on cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, cx, baseline, textPaint);
        }
    }
}
