package com.belrofen.employee.constant;

import android.content.Context;

import com.belrofen.employee.prefstore.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * Push messages received while MainActivity is in front, counted by GcmIntentService. It lives
     * in memory only; messages that arrive in the background are counted in the preference
     * Constants.NOTIFICATIONS_COUNT instead.
     */
    public static int NOTIFICATIONS = 0;

    public static boolean isNetworkAvailable(Context context) {
        return Constants.isInternetAvailable(context);
    }

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The stored GCM registration id, or "" when none is stored yet.
     */
    public static String getRegistrationId(Context context) {
        return new PrefStore(context).getStringValue(Constants.PROPERTY_REG_ID, "");
    }

    /**
     * What to tell the user of the server's JSON answer: null when its status is 1 (success),
     * else its msg, or a general message when the answer has none or can't be read.
     */
    public static String failureOf(String response) {
        String failure = "Something went wrong,Please try again later";
        try {
            JSONObject answer = new JSONObject(response);
            failure = answer.getInt("status") == 1 ? null : answer.optString("msg", failure);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return failure;
    }

    public static void storeRegistrationId(Context context, String regId) {
        new PrefStore(context).setStringValue(Constants.PROPERTY_REG_ID, regId);
    }
}
