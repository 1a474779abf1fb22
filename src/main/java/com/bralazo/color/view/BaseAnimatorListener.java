/*
 * Empty abstract base that subclasses extend to receive ValueAnimator frame updates.
 */
package com.bralazo.color.view;

import android.animation.ValueAnimator;

public abstract class BaseAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

}
