/*
 * Lets the user tick tournaments for cricket and football in one grid with two tabs. The ticked
 * ones go, with the country name, to CustomLeagueActivity; the skip action instead posts the
 * profile with empty tournament fields and opens MainActivity. On create with network, stored
 * tournaments are cleared and a background thread fetches cricket, then football, from the server.
 * Each game is stored in TournamentDbAdapter under game id 1 or 2, and the UI thread then shows
 * the tab matching the stored game_type. Tabs and the Next button read only that database; server
 * calls run off the UI thread and post back with runOnUiThread.
 */
package com.belrofen.employee.bragtrack;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.adapters.TournamentAdapter;
import com.belrofen.employee.adapters.TournamentDbAdapter;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.TournamentInfo;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentActivity  extends ActionBarActivity implements View.OnClickListener {

    /**
     * Which tab is shown; each tab action overwrites it and passes it to TournamentAdapter.
     */
    private boolean isCricket = true;

    ImageView ivCricketTab;
    ImageView ivFootballTab;
    GridView gvCTournament;
    private PrefStore prefStore;
    private String countryName;
    /**
     * Shared by the fetch tasks, which write rows, and the UI methods, which read them.
     */
    private TournamentDbAdapter tournamentDbAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_tournament_layout);
        prefStore=new PrefStore(this);
        // Sent with every server request; null if the launching intent lacks the extra.
        countryName=getIntent().getStringExtra("country_name");
        // game_type is written where the sport is chosen; a user who signed in without choosing
        // one gets the default game. A non-numeric value makes parseInt throw NumberFormatException.
        String gameType = prefStore.getStringValue("game_type", Constants.DEFAULT_GAME_ID);
        int gameSelection = Integer.parseInt(gameType);
        addActionBar();
        tournamentDbAdapter = TournamentDbAdapter.getTournamentDbAdapter(this);
        initViews();
        // Without network the stored rows are kept but no adapter is set, so the grid stays empty
        // until a tab is tapped and shows those rows.
        if (CommonUtils.isNetworkAvailable(this)) {
            // Cleared first so the rows shown come only from the new responses and are not added
            // to old ones.
            tournamentDbAdapter.RemoveTournamentsFromDatabase();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GetTournamentsTask getCrickTournamentsTask = new GetTournamentsTask(true);
                    Thread tournamentCrickTaskThread = new Thread(getCrickTournamentsTask);
                    tournamentCrickTaskThread.start();
                    try {
                        // join makes this loader thread, not the UI thread, wait for each fetch.
                        // The cricket list is stored before the football fetch starts, and the grid
                        // is filled only after both have written to the database.
                        tournamentCrickTaskThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    GetTournamentsTask getFootTournamentsTask = new GetTournamentsTask(false);
                    Thread tournamentFootTaskThread = new Thread(getFootTournamentsTask);
                    tournamentFootTaskThread.start();
                    try {
                        tournamentFootTaskThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 1 shows cricket and 2 shows football; any other number falls back to
                            // cricket.
                            if (gameSelection==1) {
                                cricketAction();
                            } else if (gameSelection==2) {
                                footballAction();
                            }
                            else {
                                cricketAction();
                            }
                        }
                    });
                }
            }).start();
        } else {
            Toast.makeText(this, "Internet Connection lost", Toast.LENGTH_LONG).show();
        }

    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tournament_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Skip consumes the event; every other item goes to the superclass, and home finishes the
        // activity first.
        boolean result=false;
        int id = item.getItemId();
        if (id == R.id.action_skip)
        {
            result=true;
            updateUserProfileFirstThenSkip();
        }
        else
        {
            if(id ==android.R.id.home)
            {
                finish();
            }
            result =super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Sends the profile with empty tournament and league fields; once the server has saved it,
     * UpdateUserProfile opens MainActivity as the only task.
     */
    private void updateUserProfileFirstThenSkip() {
        if(CommonUtils.isNetworkAvailable(this))
        {
            // If a put fails, the exception is printed and the partly filled object is still sent.
            JSONObject json=new JSONObject();
            try {
                // user_interest is the stored game_type, or null if none was stored.
                json.put("user_id",prefStore.getStringValue("user_id",null));
                json.put("u_country", countryName);
                json.put("user_interest",prefStore.getStringValue("game_type",null));
                json.put("my_tournament","");
                json.put("my_league","");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UpdateUserProfile updateUserProfile=new UpdateUserProfile(json);
            Thread thread=new Thread(updateUserProfile);
            thread.start();
        }else{
            Toast.makeText(this,"No Internet Connectioin",Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Replaces the title with a custom view reading "Select Tournament" and shows the up arrow,
     * which onOptionsItemSelected handles as finish.
     */
    private void addActionBar() {
        ActionBar actionbar = getSupportActionBar();
        assert actionbar != null;
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.custom_title, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText("Select Tournament");

        actionbar.setCustomView(v);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_color)));
    }





    /**
     * Both tab images and the Next button route their taps to this activity's onClick.
     */
    private void initViews() {
        TextView view = (TextView) findViewById(R.id.tvCountryLeague);
        gvCTournament = (GridView)findViewById(R.id.gvCTournament);
        Button btnNext=(Button) findViewById(R.id.btnNext);
        ivCricketTab = (ImageView) findViewById(R.id.ivCricketTab);
        ivCricketTab.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        ivFootballTab = (ImageView) findViewById(R.id.ivFootballTab);
        ivFootballTab.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // Each view id matches at most one of these checks.
        if (view.getId() == R.id.ivCricketTab) {
            cricketAction();
        }
        if (view.getId() == R.id.ivFootballTab) {
            footballAction();
        }
        if(view.getId()==R.id.btnNext)
        {
            callNextActivity();
        }
    }
    private void callNextActivity() {
        // Selection is read from the stored rows of both games. For example, two cricket and one
        // football tournament ticked send a list of three; none ticked shows a toast and the
        // activity stays open.
        ArrayList<TournamentInfo> list = tournamentDbAdapter.getAllTournament();
        ArrayList<TournamentInfo> selectedListItems=new ArrayList<TournamentInfo>();
        for (TournamentInfo tournamentInfo : list){
            if(tournamentInfo.isSelected())
            {
                selectedListItems.add(tournamentInfo);
            }
        }
        if(selectedListItems.size()>0)
        {
            Intent intentCustomLeague=new Intent(this,CustomLeagueActivity.class);
            intentCustomLeague.putExtra("country_name",countryName);
            // The list has the type ArrayList, so this uses the Serializable overload of putExtra.
            intentCustomLeague.putExtra("selected_tournament_list",selectedListItems);
            startActivity(intentCustomLeague);
        }else{
            Toast.makeText(this, "No Tournament Selected", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Posts json to m_url through JsonParser.makeRequest and joins the body lines without line
     * breaks. Read errors are printed, and whatever was read so far is returned, possibly an empty
     * string.
     */
    private String connectionWithServer(final JSONObject json, String m_url)
    {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        JsonParser jParser = new JsonParser();

        HttpResponse response = jParser.makeRequest(m_url, json.toString());
        try {
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);

            }

        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        System.out.println("finalResult " + sb.toString());
        return sb.toString();
    }
    /**
     * Same read as connectionWithServer, but fixed to the tournament endpoint; a null response
     * skips reading and returns an empty string.
     */
    private String getAllTournaments(final JSONObject json)
    {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder("");
        JsonParser jParser = new JsonParser();
        final String t_url="https://backend.example/admin/gamerestapinew/index.php/users/get_tournament_info";
        HttpResponse response = jParser.makeRequest(t_url, json.toString());
        if (response!=null)
        {
            try {
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);

                }

            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            }

            System.out.println("finalResult " + sb.toString());
            Log.d("Response of GET request", response.toString());
        }
        return sb.toString();
    }


    /**
     * Swaps the tab images and rebuilds the grid from the stored game 1 rows; a new adapter on
     * every tap means each tab switch reads the database again.
     */
    private void cricketAction() {
        ivCricketTab.setImageResource(R.drawable.cricket_tab_unselect);
        ivFootballTab.setImageResource(R.drawable.foot_tab_select);
        isCricket = true;
        ArrayList<TournamentInfo> tournamentInfoList = tournamentDbAdapter.getTournamentFromDB(1);
        TournamentAdapter tournamentAdapterCountry = new TournamentAdapter(this, tournamentInfoList, isCricket);
        gvCTournament.setAdapter(tournamentAdapterCountry);
    }

    /**
     * Mirror of cricketAction for the stored game 2 rows.
     */
    private void footballAction() {
        ivCricketTab.setImageResource(R.drawable.cricket_tab_select);
        ivFootballTab.setImageResource(R.drawable.foot_tab_unselect);
        isCricket = false;
        ArrayList<TournamentInfo> tournamentInfoList = tournamentDbAdapter.getTournamentFromDB(2);
        TournamentAdapter tournamentAdapterCountry = new TournamentAdapter(this, tournamentInfoList, isCricket);
        gvCTournament.setAdapter(tournamentAdapterCountry);
    }



    /**
     * Fetches one game's tournaments and inserts each into the database. It runs on its own
     * thread, which the loader in onCreate joins before starting the next fetch or filling the
     * grid.
     */
    private class GetTournamentsTask implements Runnable {

        private boolean isCricket;

        public GetTournamentsTask(boolean isCricket) {
            this.isCricket = isCricket;
        }

        @Override
        public void run() {
            JSONObject inputObj = new JSONObject();
            try {
                inputObj.put("user_id", prefStore.getStringValue("user_id", null));
                inputObj.put("u_country", countryName);
                if(isCricket)
                {
                    inputObj.put("gameid","1");
                }else{
                    inputObj.put("gameid","2");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String response = getAllTournaments(inputObj);

            // An empty or non-JSON response throws JSONException here, so nothing is stored for
            // that game. A bad entry stops the loop but keeps the entries already added.
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tournamentJson = jsonArray.getJSONObject(i);
                    TournamentInfo tournamentInfo = new TournamentInfo();
                    tournamentInfo.setTournamentId(tournamentJson.getInt("tournament_id"));
                    tournamentInfo.setTournamentName(tournamentJson.getString("tournamentname"));
                    tournamentInfo.setTournamentImageUrl(tournamentJson.getString("tournamenticon"));
                    // New rows start unselected; only later taps set the flag that
                    // callNextActivity reads.
                    tournamentInfo.setSelected(false);
                    if (isCricket) {
                        // This game id is the key that getTournamentFromDB filters on for each
                        // tab.
                        tournamentInfo.setCricketData(1);
                    } else {
                        tournamentInfo.setCricketData(2);
                    }
                    // tm_status is stored unchanged as the tournament type.
                    int status = tournamentJson.getInt("tm_status");
                    tournamentInfo.setTournamentType(status);

                   tournamentDbAdapter.addTournamentInDB(tournamentInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts the profile update, then on the UI thread either shows the failure message or opens
     * MainActivity.
     */
    private class UpdateUserProfile implements Runnable
    {

        private JSONObject json;

        public UpdateUserProfile(JSONObject json) {
            this.json=json;
        }
        @Override
        public void run() {
            String userInfoDetailsUrl="https://backend.example/admin/gamerestapinew/index.php/users/update_user_details";
            String response=connectionWithServer(json,userInfoDetailsUrl);
            // A null message counts as success; any other value is shown to the user, and the
            // activity stays open.
            final String message = CommonUtils.failureOf(response);
            // Navigation goes ahead, on the UI thread, only once the server has saved the profile.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (message != null) {
                        Toast.makeText(TournamentActivity.this, message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent homePageIntent =new Intent(TournamentActivity.this, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK leaves MainActivity as the only activity
                    // in the task, so Back cannot return to the setup screens.
                    homePageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    homePageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homePageIntent);
                }
            });
        }
    }
}
