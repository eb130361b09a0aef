package com.belrofen.employee.util;

import android.app.Activity;
import android.util.Log;

/**
 * Screen views and clicks for analytics. No analytics service is named in the app, so they are
 * written to the log (tag "LoadAnalytics").
 */
public class LoadAnalytics {

    private static final String TAG = "LoadAnalytics";

    public static void load(Activity activity, String screenName) {
        Log.i(TAG, "screen: " + screenName + " (" + activity.getClass().getSimpleName() + ")");
    }

    public static void click(Activity activity, String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label + " ("
                + activity.getClass().getSimpleName() + ")");
    }
}
