/*
 * Fetches a list of matches from a server endpoint and turns the JSON reply into GameInfo objects.
 * The constructor reads the stored user id once from PrefStore. GetDataOfMatchesFromServer then
 * posts a JSON body through JsonParser.makeRequest, reads the whole reply into one string, and
 * walks its "data" array. One flag decides whether the user id goes into the body. The other
 * decides whether only active matches are kept, or every entry is kept and marked as weekly.
 * Network and parse failures caught here are printed rather than thrown, so they leave an empty or
 * partial list.
 */
package com.belrofen.employee.builder;

import android.content.Context;
import android.util.Log;

import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class GameInfoOrGameTypeBuilder {
    /**
     * Captured at construction, so a user id saved to preferences later is not seen by this
     * instance. When none is stored, it holds the default passed to getStringValue.
     */
    private final String userId;

    public GameInfoOrGameTypeBuilder(Context context) {
        userId = new PrefStore(context).getStringValue(Constants.USER_ID, "");
    }


    /**
     * Blocks while it reads the response stream, so callers need to run it off any thread that
     * must stay responsive.
     */
    public ArrayList<GameInfo> GetDataOfMatchesFromServer(String url, boolean isForGameInfo, boolean isWeekData) {
        StringBuilder sb = new StringBuilder();
        HttpResponse response;
        org.json.JSONObject jsonPost = new org.json.JSONObject();
        if (isForGameInfo) {
            try {
                jsonPost.put("user_id", userId);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }


        Log.e("Main Page Request", jsonPost.toString());
        // The body is the JSON text. With isForGameInfo false it is an empty object.
        response = new JsonParser().makeRequest(url, jsonPost.toString());
        BufferedReader reader;
        try {
            // If response or its entity is null, the NullPointerException lands in the generic
            // catch below. sb then stays empty, and the parse step yields an empty list. The
            // second constructor argument is the reader's buffer size in chars.
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
            String line = null;
            // readLine drops line breaks, so a multi-line reply is joined into one string. JSON
            // does not depend on that whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        catch(Exception e){
            e.printStackTrace();
        }

        System.out.println("finalResult " + sb.toString());
        // Created outside the parse try, so matches added before a JSONException are still
        // returned. For example, if entry 3 lacks a field, the entries 0 to 2 that passed the
        // filter come back and the rest are skipped.
        ArrayList<GameInfo> pagerTotalItems = new ArrayList<GameInfo>();

        try {
            // An empty or non-JSON reply throws JSONException here, and the method returns the
            // empty list.
            org.json.JSONObject jsonObj = new org.json.JSONObject(sb.toString());
            Log.e("Main Page Response", jsonObj.toString());
            // getJSONArray throws if "data" is missing or not an array, which again gives an empty
            // list.
            org.json.JSONArray jsonArray = jsonObj.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject crickOrFootball = jsonArray.getJSONObject(i);
                // Read only to fail on entries without a match name
                crickOrFootball.getString("match_name");
                if (!isWeekData) {
                    // Case-sensitive comparison: entries with any other status, such as "active",
                    // are dropped on this path.
                    if (crickOrFootball.getString("status").equals("Active")) {
                        String matchId = crickOrFootball.getString("match_id");
                        String team1Id = crickOrFootball.getString("team1_id");
                        String team2Id = crickOrFootball.getString("team2_id");
                        String team1Name = crickOrFootball.getString("team1");
                        String team2Name = crickOrFootball.getString("team2");
                        String team1IconUrl = crickOrFootball.getString("team1_icon");
                        String team2IconUrl = crickOrFootball.getString("team2_icon");
                        String tournamentName = crickOrFootball.getString("tournament_name");
                        String hostingCountry = crickOrFootball.getString("hosting_country");
                        String matchStartDate = crickOrFootball.getString("formated_startdate");
                        String gameId = crickOrFootball.getString("gameid");
                        String tournamentIcon = crickOrFootball.getString("tournamenticon");
                        String starttime = crickOrFootball.getString("starttime");
                        String status = crickOrFootball.getString("status");
                        String playingDay = crickOrFootball.getString("day");
                        String team1ShortName = crickOrFootball.getString("team1_shortname");
                        String team2ShortName = crickOrFootball.getString("team2_shortname");
                        String startTimeStamp = crickOrFootball.getString("longdate_time");


                        // Both boolean arguments are false here. The weekly branch passes true for
                        // the second one, which is the only difference between the two constructor
                        // calls.
                        final GameInfo gameInfo = new GameInfo(matchId, team1Id, team2Id, team1Name, team2Name, team1IconUrl, team2IconUrl,
                                tournamentName, hostingCountry, matchStartDate, false, false, gameId, tournamentIcon, starttime, status, playingDay,
                                team1ShortName, team2ShortName, startTimeStamp);

                        pagerTotalItems.add(gameInfo);
                    }
                } else {
                    // Weekly path: every entry is kept whatever its status, but a missing field
                    // still stops the loop.
                    String matchId = crickOrFootball.getString("match_id");
                    String team1Id = crickOrFootball.getString("team1_id");
                    String team2Id = crickOrFootball.getString("team2_id");
                    String team1Name = crickOrFootball.getString("team1");
                    String team2Name = crickOrFootball.getString("team2");
                    String team1IconUrl = crickOrFootball.getString("team1_icon");
                    String team2IconUrl = crickOrFootball.getString("team2_icon");
                    String tournamentName = crickOrFootball.getString("tournament_name");
                    String hostingCountry = crickOrFootball.getString("hosting_country");
                    String matchStartDate = crickOrFootball.getString("formated_startdate");
                    String gameId = crickOrFootball.getString("gameid");
                    String tournamentIcon = crickOrFootball.getString("tournamenticon");
                    String starttime = crickOrFootball.getString("starttime");
                    String status = crickOrFootball.getString("status");
                    String playingDay = crickOrFootball.getString("day");
                    String team1ShortName = crickOrFootball.getString("team1_shortname");
                    String team2ShortName = crickOrFootball.getString("team2_shortname");
                    String startTimeStamp = crickOrFootball.getString("longdate_time");


                    final GameInfo gameInfo = new GameInfo(matchId, team1Id, team2Id, team1Name, team2Name, team1IconUrl, team2IconUrl,
                            tournamentName, hostingCountry, matchStartDate, false, true, gameId, tournamentIcon, starttime, status, playingDay,
                            team1ShortName, team2ShortName, startTimeStamp);

                    pagerTotalItems.add(gameInfo);
                }


            }

        } catch (JSONException e) {
            // Only printed; the list built so far is returned.
            e.printStackTrace();
        }

        return pagerTotalItems;
    }
}
