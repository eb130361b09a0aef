package com.belrofen.employee.builder;

import android.content.Context;
import android.util.Log;

import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class FriendAcceptBuilder {

    public FriendAcceptBuilder(Context context) {
    }

    /**
     * Posts {"from_user": the accepting user, "to_user": the sender of the request} to
     * friend_request_accept. Blocks on the network; returns the HTTP status, or -1 when the
     * request fails.
     */
    public int acceptFriendRequest(JSONObject jsonPost) {
        Log.e("Friend Accept Request", jsonPost.toString());
        HttpResponse response = new JsonParser().makeRequest(Constants.FRIEND_REQUEST_ACCEPT_API, jsonPost.toString());
        if (response == null) {
            return -1;
        }
        return response.getStatusLine().getStatusCode();
    }
}
