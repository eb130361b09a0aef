package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook Android SDK's FacebookSdk: this stand-in needs no app id or
 * setup, so initialising does nothing.
 */
public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
