/*
 * Fetches leaderboard data as raw text. getLeaderBoardData sends the given JSON through
 * JsonParser.makeRequest, reads the whole body and leaves all parsing to the caller.
 */
package com.belrofen.employee.builder;

import android.util.Log;

import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LeaderBoardBuilder {

    /**
     * Posts {"uid", "game_type", "search"} to getrank and returns the answer's body, lines joined
     * without separators; "" when the request fails.
     */
    public String getLeaderBoardData(JSONObject jsonPost) {
        StringBuilder sb = new StringBuilder();
        Log.e("Leader Board Request", jsonPost.toString());
        HttpResponse response = new JsonParser().makeRequest(Constants.LEADER_BOARD_API, jsonPost.toString());
        try {
            // Any exception while reading, including one caused by a null response, is caught, so
            // the result is the lines read so far, possibly none.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("finalResult " + sb.toString());
        // Lines come back joined without newlines: a body of "{", a newline and "}" is returned as
        // "{}".
        return sb.toString();
    }
}
