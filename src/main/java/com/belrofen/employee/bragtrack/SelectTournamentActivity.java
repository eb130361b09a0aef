/*
 * Lets the user pick tournaments for the teams passed in and hands the picked ones back to the
 * calling screen. onCreate reads the team ids and any earlier selection from the intent. It then
 * starts a background thread that posts the ids to the server, parses the returned tournaments
 * and, on the UI thread, fills the grid through SelectTournamentAdapter. The done button later
 * reads the adapter's list and returns only the selected items as the activity result, while the
 * back button finishes with no result.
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

import com.belrofen.employee.adapters.SelectTournamentAdapter;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.TournamentInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTournamentActivity extends Activity {

    private GridView gridViewSlide;
    /**
     * Tournaments chosen earlier, passed straight to the adapter; getSerializableExtra gives null
     * when the caller sent no such extra.
     */
    private ArrayList<TournamentInfo> selectedList;
    private String gameType;
    /**
     * Cleared at the start of every press of done, so it never holds items from an earlier press.
     */
    private ArrayList<TournamentInfo> chossenList = new ArrayList<TournamentInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tournament);
        String TeamsIds = getIntent().getStringExtra("teams_list");
        selectedList = (ArrayList<TournamentInfo>) getIntent().getSerializableExtra("whichTournamentSelected");

        initViews();
        // Fixed to "2" here; it is parsed on the UI thread and compared with 1, so the adapter is
        // always told the game is not cricket.
        gameType = "2";
        GetTournamentsByTeamIds getTournamentsByTeamIds = new GetTournamentsByTeamIds(TeamsIds);
        // The network call runs off the UI thread; the grid is only touched once the result is
        // posted back with runOnUiThread.
        Thread tournamentThread = new Thread(getTournamentsByTeamIds);
        tournamentThread.start();
    }


    private void initViews() {
        gridViewSlide = (GridView) findViewById(R.id.gridViewSlide);
        ImageView doneIV = (ImageView) findViewById(R.id.doneIV);
        ImageView backIV = (ImageView) findViewById(R.id.backIV);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTournamentActivity.this.finish();
            }
        });
        doneIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                chossenList.clear();
                SelectTournamentAdapter adapter = (SelectTournamentAdapter) gridViewSlide.getAdapter();
                // Before the tournaments have loaded nothing is selected
                ArrayList<TournamentInfo> list = adapter == null ? new ArrayList<TournamentInfo>() : adapter.getUpdatedTournamentList();
                for (TournamentInfo tournamentInfo : list) {
                    if (tournamentInfo.isSelected()) {
                        chossenList.add(tournamentInfo);
                    }
                }
                // With at least one ticked tournament the list is returned under "tournament_list"
                // with RESULT_OK and the screen closes; otherwise it stays open and only shows a
                // toast.
                if (chossenList.size() > 0) {
                    Intent i = new Intent();
                    i.putExtra("tournament_list", chossenList);
                    setResult(RESULT_OK, i);
                    SelectTournamentActivity.this.finish();
                } else {
                    Toast.makeText(SelectTournamentActivity.this, "No Tournament selected", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; any other item gets the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Get server data in the string format .
     */
    private String getServerData(JSONObject jsonobj, String url) {
        // Posts the JSON body to url through JsonParser and joins the response lines with no
        // separators. Any exception, including a missing response or entity, is only printed, so
        // the caller gets whatever was read so far, possibly an empty string, which then fails
        // JSON parsing in the caller.
        StringBuilder sb = new StringBuilder();
        JsonParser jsonparser = new JsonParser();
        HttpResponse myresponse = jsonparser.makeRequest(url, jsonobj.toString());

        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(myresponse.getEntity().getContent()), 65728);
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("finalResult " + sb.toString());
        return sb.toString();
    }

    /**
     * Background task: sends a body of the form {"team_id": ids}, parses the returned tournaments,
     * then builds the adapter on the UI thread.
     */
    private class GetTournamentsByTeamIds implements Runnable {
        private String ids;

        public GetTournamentsByTeamIds(String ids) {
            this.ids = ids;
        }

        @Override
        public void run() {
            JSONObject json = new JSONObject();
            try {
                json.put("team_id", ids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String response = getServerData(json, "https://api.example/admin/gamerestapinew/index.php/users/gettournament_byteam");
            final ArrayList<TournamentInfo> tournamentInfos = new ArrayList<>();
            try {
                JSONObject jsonobj = new JSONObject(response);
                // Each entry of "data" supplies only an id and an icon URL. A malformed entry
                // stops the loop there and the entries already parsed are still shown; if the
                // whole response fails to parse, the grid gets an empty list.
                JSONArray jsonarray = jsonobj.getJSONArray("data");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jobj = jsonarray.getJSONObject(i);
                    TournamentInfo tournamentInfo = new TournamentInfo();
                    tournamentInfo.setTournamentId(jobj.getInt("id"));
                    tournamentInfo.setTournamentImageUrl(jobj.getString("tournamenticon"));
                    tournamentInfos.add(tournamentInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops tournaments with a repeated id, and orders them by id
                    Set<TournamentInfo> tournamentSet = new TreeSet<TournamentInfo>(new Comparator<TournamentInfo>() {
                        @Override
                        public int compare(TournamentInfo lhs, TournamentInfo rhs) {
                            return Integer.compare(lhs.getTournamentId(), rhs.getTournamentId());
                        }
                    });

                    // Example: ids 5, 3, 5 give [3, 5]; for the repeated 5 the TreeSet keeps the
                    // entry added first.
                    tournamentSet.addAll(tournamentInfos);
                    ArrayList<TournamentInfo> uniqueTournaments = new ArrayList<TournamentInfo>(tournamentSet);
                    boolean isCricket = Integer.parseInt(gameType) == 1;
                    // The adapter also receives the earlier selection, and the done button later
                    // reads selection state back from it through getUpdatedTournamentList.
                    SelectTournamentAdapter selectTournamentAdapter = new SelectTournamentAdapter(SelectTournamentActivity.this, uniqueTournaments, selectedList, isCricket);
                    gridViewSlide.setAdapter(selectTournamentAdapter);

                }
            });
        }
    }

}
