package com.bralazo.color.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that keeps turning around its vertical axis while flipping, to draw the eye to the magic
 * button. stopFlip ends the turn and sets the image straight again.
 */
public class FlipImageView extends AppCompatImageView {

    private ObjectAnimator flipAnimator;

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startFlip() {
        if (flipAnimator != null && flipAnimator.isRunning()) {
            return;
        }
        flipAnimator = ObjectAnimator.ofFloat(this, "rotationY", 0f, 360f);
        flipAnimator.setDuration(1500);
        flipAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flipAnimator.setInterpolator(new LinearInterpolator());
        flipAnimator.start();
    }

    public void stopFlip() {
        if (flipAnimator != null) {
            flipAnimator.cancel();
            flipAnimator = null;
        }
        setRotationY(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFlip();
        super.onDetachedFromWindow();
    }
}
