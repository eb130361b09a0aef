package com.belrofen.employee.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class SlideTransformPage implements ViewPager.PageTransformer {


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        Log.e("", "position: " + position);

        // Pages left of -1 are left untouched and keep the scale last set on them.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.

        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well

            float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE);

            Log.e("rjn1", "position: " + position + " : " + scaleFactor);

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            float scaleFactor = MIN_SCALE + (2 - Math.abs(position)) * (1 - MIN_SCALE);

            Log.e("rjn3", "position: " + position + " : " + scaleFactor);

            // Pages beyond the right neighbour stay at the minimum scale, matching the size a page
            // has when it enters at position 1.
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);

        }

    }

    /**
     * Smallest scale, reached at position -1 and 1; position 0.5 gives 0.93 + 0.5 * 0.07 = 0.965,
     * and position 0 gives full size.
     */
    private static final float MIN_SCALE = 0.93f;
    private static final float MIN_ALPHA = 0.5f;



}
