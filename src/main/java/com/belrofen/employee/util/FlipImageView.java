package com.belrofen.employee.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that turns over around its vertical axis, animated, on each toggleFlip().
 */
public class FlipImageView extends ImageView {

    private static final int FLIP_DURATION = 500;
    private boolean isFlipped = false;

    public FlipImageView(Context context) {
        super(context);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleFlip() {
        isFlipped = !isFlipped;
        animate().rotationY(isFlipped ? 180 : 0).setDuration(FLIP_DURATION);
    }

    /** Shows the view turned over or not at once, as a recycled row's new item needs. */
    public void setFlipped(boolean flipped) {
        animate().cancel();
        isFlipped = flipped;
        setRotationY(flipped ? 180 : 0);
    }
}
