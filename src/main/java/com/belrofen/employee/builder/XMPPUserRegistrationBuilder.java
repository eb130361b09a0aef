package com.belrofen.employee.builder;

import android.util.Log;

import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the user's chat account through the chat server's REST API (Openfire REST API
 * plugin: POST a user entity to /plugins/restapi/v1/users).
 */
public class XMPPUserRegistrationBuilder {

    /**
     * Blocks on the network. Returns the HTTP status (201 when created; an existing user gets an
     * error status, which callers ignore), or -1 when the request fails.
     */
    public int userRegistrationOnXMPP(String name, String username, String password, String email) {
        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("username", username);
            jsonPost.put("password", password);
            jsonPost.put("name", name);
            jsonPost.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("XMPP Registration", username);
        HttpResponse response = new JsonParser().makeRequest(Constants.XMPP_USER_REGISTRATION, jsonPost.toString());
        if (response == null) {
            return -1;
        }
        return response.getStatusLine().getStatusCode();
    }
}
