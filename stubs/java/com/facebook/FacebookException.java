package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's FacebookException: what a failed sign-in hands
 * to FacebookCallback.onError.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
