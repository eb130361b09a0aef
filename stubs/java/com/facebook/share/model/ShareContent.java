package com.facebook.share.model;

/**
 * Stand-in for the Facebook Android SDK's ShareContent: the common type of what ShareApi shares.
 */
public abstract class ShareContent {
}
