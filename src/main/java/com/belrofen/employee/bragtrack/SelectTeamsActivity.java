/*
 * Lets the user pick teams from a grid and returns them to the calling activity. onCreate reads
 * previously chosen teams from the "whichTeamsSelected" extra. A GetTeamDataByGameType thread then
 * fetches teams for game id "2" through getServerData, parses them into TeamInfo objects, and on
 * the UI thread sets a SelectTeamsAdapter built from both lists. The done button collects each
 * team the adapter reports as selected and returns them under "teams_list" with RESULT_OK. The
 * back button finishes without a result.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrofen.employee.adapters.SelectTeamsAdapter;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.TeamInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTeamsActivity extends Activity {

    private GridView gridViewSlide;
    /**
     * Prior selection passed in by the caller; it is handed to the adapter together with the
     * fetched teams.
     */
    private ArrayList<TeamInfo> selectedList;
    /**
     * Reused on every done tap.
     */
    ArrayList<TeamInfo> chossenList = new ArrayList<TeamInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_teams);


        // The game id is fixed here, not taken from preferences or the intent.
        String whichGameSelectedId = "2";
        // Unchecked cast: the extra must be an ArrayList of TeamInfo, and when it is absent null
        // reaches the adapter.
        selectedList = (ArrayList<TeamInfo>) getIntent().getSerializableExtra("whichTeamsSelected");

        initViews();
        GetTeamDataByGameType getTeamDataByGameType = new GetTeamDataByGameType(whichGameSelectedId);
        Thread thread = new Thread(getTeamDataByGameType);
        thread.start();
    }

    private void initViews() {
        gridViewSlide = (GridView) findViewById(R.id.gridViewSlide);
        ImageView doneIV = (ImageView) findViewById(R.id.doneIV);
        ImageView backIV = (ImageView) findViewById(R.id.backIV);

        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult call is made, so the caller receives RESULT_CANCELED with no data.
                finish();
            }

        });


        doneIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared first so repeated done taps after an empty selection do not collect
                // duplicates.
                chossenList.clear();
                SelectTeamsAdapter selectTeamsAdapter = (SelectTeamsAdapter) gridViewSlide.getAdapter();
                // Before the teams have loaded nothing is selected
                ArrayList<TeamInfo> TeamsList = selectTeamsAdapter == null ? new ArrayList<TeamInfo>() : selectTeamsAdapter.getUpdatedTeamList();
                for (TeamInfo team : TeamsList) {
                    if (team.isSelected() == true) {
                        chossenList.add(team);
                    }


                }
                // When nothing is selected the activity stays open and shows a toast.
                if (chossenList.size() > 0) {
                    Intent returnIntent = new Intent();
                    // Sent as a Serializable extra, so TeamInfo objects must themselves be
                    // serializable for the result to be delivered.
                    returnIntent.putExtra("teams_list", chossenList);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();

                } else {
                    Toast.makeText(SelectTeamsActivity.this, "No Teams selected", Toast.LENGTH_LONG).show();
                }


            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    /**
     * Runs off the UI thread. It fetches and parses the teams, then posts adapter creation back to
     * the main thread.
     */
    private class GetTeamDataByGameType implements Runnable {
        private String gameId;

        public GetTeamDataByGameType(String gameId) {
            this.gameId = gameId;
        }

        @Override
        public void run() {
            JSONObject json = new JSONObject();
            try {
                json.put("game_id", gameId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Gives an empty string when the request or read fails.
            String response = getServerData(json, "https://sportsapp.example/admin/gamerestapinew/index.php/users/getteam");
            final ArrayList<TeamInfo> teamInfoList = new ArrayList<TeamInfo>();
            try {
                // An empty body throws JSONException here, which is caught, so the grid gets an
                // empty team list.
                JSONObject JsonResponse = new JSONObject(response);
                JSONArray dataArray = JsonResponse.getJSONArray("data");
                // A required key missing from an entry stops parsing there. For example, if the
                // third of five entries lacks teamicon, only the first two teams are shown.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonObj = dataArray.getJSONObject(i);

                    TeamInfo teamInfo = new TeamInfo();
                    teamInfo.setTeamId(jsonObj.getString("teamid"));
                    teamInfo.setTeamName(jsonObj.getString("teamname"));
                    teamInfo.setTeamShortName(jsonObj.getString("teamshortname"));
                    teamInfo.setStatus(jsonObj.getString("status"));
                    teamInfo.setCreatedTime(jsonObj.getString("created"));
                    teamInfo.setTeamIcon(jsonObj.getString("teamicon"));
                    teamInfoList.add(teamInfo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            SelectTeamsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Until this runs the grid has no adapter, which is why the done handler
                    // checks for null.
                    SelectTeamsAdapter selectTeamsAdapter = new SelectTeamsAdapter(SelectTeamsActivity.this, selectedList, teamInfoList, false);
                    gridViewSlide.setAdapter(selectTeamsAdapter);
                }
            });
        }
    }

    /**
     * Concatenates the response lines with no separators. Any exception, including a null
     * response, is caught, and what was read so far is returned, often an empty string.
     */
    private String getServerData(JSONObject json, String requestUrl) {

        // read from service
        HttpResponse response = null;
        StringBuilder sb = new StringBuilder();

        JsonParser jsonParser = new JsonParser();
        response = jsonParser.makeRequest(requestUrl,
                json.toString());

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent()), 65728);
            String line = null;
            // look for the response form service
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // prepare for result
        String finalResult = sb.toString();
        // Writes the full response body to standard output.
        System.out.println("finalResult " + finalResult);

        return finalResult;
    }
}
