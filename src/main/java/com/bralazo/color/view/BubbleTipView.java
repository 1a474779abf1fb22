/*
 * Draws a countdown ring around a centred TextView's text: a faint full circle as the track and an
 * amber arc over it, redrawn whenever setProgress changes the stored share.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Reward bubble: its text (for example "+2") in the middle of a ring that runs down with the
 * time left to tap it. setProgress takes the share left, from 100 (full ring) to 0.
 */
public class BubbleTipView extends AppCompatTextView {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private float progress = 100f;

    public BubbleTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 3dp wide, so 9 pixels at density 3.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#33000000"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.parseColor("#FFB300"));
        setGravity(Gravity.CENTER);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = trackPaint.getStrokeWidth() / 2;
        // The radius is inset by half the stroke so the ring stays inside the view; a 60 px view
        // with a 9 px stroke gives r = 25.5.
        float r = Math.min(getWidth(), getHeight()) / 2f - half;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(ringRect, trackPaint);
        // The sweep starts at the top (-90 degrees) and runs clockwise; progress is clamped to
        // 0..100, so 25 gives a 90-degree arc.
        canvas.drawArc(ringRect, -90, 360 * Math.max(0f, Math.min(progress, 100f)) / 100f, false, ringPaint);
        // The text is drawn last, on top of the ring.
        super.onDraw(canvas);
    }
}
