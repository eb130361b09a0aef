package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the Facebook Android SDK's LoginButton: its click signs in, without Facebook,
 * the account that the Java system property "bragtrack.facebook.account" holds as JSON text:
 *   {"id":"…","first_name":"…","email":"…","friends":[{"id":"…","name":"…"},…]}
 * (other profile fields, such as "name", may be added; GraphRequest answers them when asked).
 * On a click it makes that account's AccessToken current and calls the registered callback's
 * onSuccess. With the property unset, the user signed in to nothing: onCancel. Text that is not
 * a JSON object: onError.
 */
public class LoginButton extends Button {

    public static final String ACCOUNT_PROPERTY = "bragtrack.facebook.account";

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReadPermissions(List<String> permissions) {
        // the configured account grants what is asked: nothing to keep
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        String account = System.getProperty(ACCOUNT_PROPERTY);
        if (account == null) {
            callback.onCancel();
            return true;
        }
        AccessToken accessToken;
        try {
            accessToken = new AccessToken(new JSONObject(account));
        } catch (JSONException e) {
            callback.onError(new FacebookException(ACCOUNT_PROPERTY + " is not a JSON object: " + e.getMessage()));
            return true;
        }
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
