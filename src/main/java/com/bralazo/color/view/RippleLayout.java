package com.bralazo.color.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that can play a ripple over its children: a ring of light spreading from a point until
 * it has crossed the whole frame, fading as it goes. It lasts 2 s, the time SvgActivity keeps the
 * picture in ripple mode.
 */
public class RippleLayout extends FrameLayout {

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private float centerX;
    private float centerY;
    /**
     * 0 to 1 while a ripple plays.
     */
    private float fraction;

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setColor(Color.WHITE);
    }

    public void startRipple(float x, float y) {
        stopRipple();
        centerX = x;
        centerY = y;
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(2000);
        rippleAnimator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        rippleAnimator.start();
    }

    public void stopRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
        fraction = 0f;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (rippleAnimator == null || fraction <= 0f || fraction >= 1f) {
            return;
        }
        // The farthest corner from the centre bounds the radius, so the ring leaves the frame
        // just as the ripple ends.
        float dx = Math.max(centerX, getWidth() - centerX);
        float dy = Math.max(centerY, getHeight() - centerY);
        float maxRadius = (float) Math.hypot(dx, dy);
        ripplePaint.setStrokeWidth(maxRadius * 0.15f);
        ripplePaint.setAlpha((int) (200 * (1f - fraction)));
        canvas.drawCircle(centerX, centerY, maxRadius * fraction, ripplePaint);
    }
}
