package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's FacebookCallback: how a sign-in (or a share)
 * reports its outcome.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
