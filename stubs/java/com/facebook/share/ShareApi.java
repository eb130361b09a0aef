package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook Android SDK's ShareApi: nothing is posted to Facebook. Each share
 * is recorded, in order, in the list shared() returns (tests read it, and may clear it), and
 * the callback, when one is given, is told of success.
 */
public class ShareApi {

    private static final List<ShareContent> shared = new ArrayList<ShareContent>();

    public static void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
        shared.add(shareContent);
        if (callback != null) {
            callback.onSuccess(new Sharer.Result());
        }
    }

    public static List<ShareContent> shared() {
        return shared;
    }
}
