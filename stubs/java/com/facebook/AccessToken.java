package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK's AccessToken: the token of the signed-in account.
 * The stand-in's LoginButton makes one for the account its setting names and makes it
 * current; LoginManager.logOut() clears it. It carries that account, from which
 * GraphRequest answers.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    final JSONObject account;

    public AccessToken(JSONObject account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
