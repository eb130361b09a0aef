package com.facebook.share;

/**
 * Stand-in for the Facebook Android SDK's Sharer: only its Result type, what a successful
 * share hands to FacebookCallback.onSuccess.
 */
public interface Sharer {

    class Result {

        Result() {
        }
    }
}
