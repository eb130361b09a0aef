package com.belrofen.employee.builder;

import android.content.Context;
import android.util.Log;

import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class FriendRequestBuilder {

    public FriendRequestBuilder(Context context) {
    }

    /**
     * Posts {"from_user", "to_user", "req_type"} to sendrequest. Blocks on the network; returns the
     * HTTP status, or -1 when the request fails.
     */
    public int SendFriendRequestToFriend(JSONObject jsonPost) {
        return postForStatus(Constants.FRIEND_REQUEST_API, jsonPost);
    }

    /**
     * Posts {"from_user": me, "to_user": the friend} to removefriend. Blocks on the network;
     * returns the HTTP status, or -1 when the request fails.
     */
    public int SendRemoveFriendRequest(JSONObject jsonPost) {
        return postForStatus(Constants.REMOVE_FRIEND_API, jsonPost);
    }

    private int postForStatus(String url, JSONObject jsonPost) {
        Log.e("Friend Request", jsonPost.toString());
        HttpResponse response = new JsonParser().makeRequest(url, jsonPost.toString());
        if (response == null) {
            return -1;
        }
        return response.getStatusLine().getStatusCode();
    }
}
