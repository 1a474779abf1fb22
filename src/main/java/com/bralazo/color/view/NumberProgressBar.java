/*
 * Lays out a track, a filled part and white checkpoint cuts in the space left after the percentage
 * text, then writes the text right-aligned at the right edge. setProgress clamps its value;
 * setGapCount sets the cuts; both redraw.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar of the painted share, 0 to 100, with the number written after the bar. With a
 * gap count n the bar is cut into n + 1 equal parts, marking the unlock checkpoints at
 * k / (n + 1).
 */
public class NumberProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private int progress;
    private int gapCount;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        reachedPaint.setColor(Color.parseColor("#5BD9EC"));
        gapPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    public void setGapCount(int gapCount) {
        this.gapCount = gapCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        // The number takes the view's height, up to 12dp, so it fits however thin the bar is laid
        // out.
        float inner = getHeight() - getPaddingTop() - getPaddingBottom();
        textPaint.setTextSize(Math.min(12 * density, inner));
        float right = getWidth() - getPaddingRight();
        float textGap = 4 * density;
        float barLeft = getPaddingLeft();
        // Room is kept for the widest label, "100%", so the bar's length stays the same as the
        // number changes.
        float barRight = right - textPaint.measureText("100%") - textGap;
        float cy = getPaddingTop() + inner / 2f;
        // The bar is 6dp thick, or as thick as the inner height when that is less; half also
        // serves as the corner radius.
        float half = Math.min(3 * density, inner / 2f);
        // When the label leaves no room for a bar nothing is drawn, not even the text.
        if (barRight <= barLeft) {
            return;
        }
        rect.set(barLeft, cy - half, barRight, cy + half);
        canvas.drawRoundRect(rect, half, half, trackPaint);
        if (progress > 0) {
            // The filled part reuses rect with a shorter right edge; with a 200 px bar at 30 the
            // fill ends 60 px from barLeft.
            rect.right = barLeft + (barRight - barLeft) * progress / 100f;
            canvas.drawRoundRect(rect, half, half, reachedPaint);
        }
        // With gapCount 2 and a 300 px bar the cuts fall 100 and 200 px from barLeft, each 2dp
        // wide; zero or a negative count draws none.
        for (int k = 1; k <= gapCount; k++) {
            float x = barLeft + (barRight - barLeft) * k / (gapCount + 1);
            canvas.drawRect(x - density, cy - half, x + density, cy + half, gapPaint);
        }
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, right, baseline, textPaint);
    }
}
