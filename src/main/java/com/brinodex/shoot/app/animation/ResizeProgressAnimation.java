/*
 * Animates a view's width and height together, from the width it had when the animation was built
 * to a target size, and requests layout on every frame.
 */
package com.brinodex.shoot.app.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes a square view from its current width to the target size, keeping width and height equal.
 */
public class ResizeProgressAnimation extends Animation {

    private final View view;
    private final int startSize;
    private final int targetSize;

    public ResizeProgressAnimation(View view, int targetSize) {
        this.view = view;
        this.startSize = view.getWidth();
        this.targetSize = targetSize;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Blends linearly and truncates with the int cast. From 100 to 200 at interpolated time
        // 0.25 this gives 125.
        int size = (int) (startSize + (targetSize - startSize) * interpolatedTime);
        view.getLayoutParams().width = size;
        view.getLayoutParams().height = size;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
