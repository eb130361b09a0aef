/*
 * Lists the user's brag results for the selected game. When the network is up, onCreateView shows
 * a progress dialog and starts GetDataForLiveResults on a new thread. That task posts the user and
 * game ids, parses each entry of "data" into a ResultDetails and, back on the UI thread, shows
 * either the list or an empty message and dismisses the dialog. The host activity must be a
 * MainActivity, because the context is cast to it for the drawer button, analytics and the
 * UI-thread post.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.adapters.ResultsAdapter;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.ResultDetails;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.util.LoadAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowResultFragment extends Fragment {
    /**
     * Set by the constructor or by onAttach; every later use, including the casts to MainActivity,
     * goes through it.
     */
    private Context context;
    private TextView alertmsgTV;
    private FrameLayout frame;
    private ListView resulsLV;
    private PrefStore prefStore;
    private ProgressDialog progressDialog;
    private RelativeLayout topLayout;

    /**
     * Stores the given context directly; onAttach replaces it with the attaching activity.
     */
    public ShowResultFragment(Context context) {
        this.context = context;
        prefStore = new PrefStore(context);
    }

    /**
     * No-argument constructor, used when the framework recreates the fragment; context and
     * prefStore are then set in onAttach.
     */
    public ShowResultFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        prefStore = new PrefStore(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_show_result, container, false);

        // Rebuilt from the current context each time the view is created.
        prefStore = new PrefStore(context);
        initViews(rootView);
        // When offline, no request is made and progressDialog stays null, so the list and message
        // keep their layout state.
        if (CommonUtils.isNetworkAvailable(context)) {
            progressDialog = ProgressDialog.show(context,
                    getString(R.string.app_name), "Fetching My Brags ,Please wait...");
            // The game id defaults to "2" when none has been stored.
            String gameId = prefStore.getStringValue("whichGameSelectedId", "2");
            JSONObject json = new JSONObject();
            try {
                // If no user id is stored the value is null, and JSONObject.put with a null value
                // removes the key, so the request then carries no "user_id".
                json.put("user_id", prefStore.getStringValue("user_id", null));
                json.put("game_id", gameId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("My Brag Request", json.toString());
            GetDataForLiveResults getDataForLiveResults = new GetDataForLiveResults("https://api.example/admin/gamerestapinew/index.php/users/showmatchlive_result", json);
            Thread thread = new Thread(getDataForLiveResults);
            thread.start();
        } else {
            Toast.makeText(context, "Internet Connection lost", Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not a request was started.
        LoadAnalytics.load(((MainActivity)context),"My Brags");
        return rootView;
    }

    private void initViews(View rootView) {
        resulsLV = (ListView) rootView.findViewById(R.id.resulsLV);
        ImageView slidingDrawerMenu = (ImageView) rootView.findViewById(R.id.slidingDrawerMenu);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        alertmsgTV = (TextView) rootView.findViewById(R.id.alertmsgTV);
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing false keeps the overlay hidden on later loads, because the result
                // callback shows it only while this flag is true, which is also its default.
                prefStore.setBooleanValue("showResultOverlay", false);
                topLayout.setVisibility(View.INVISIBLE);
            }
        });
        slidingDrawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).openOrCloseMainDrawer();
            }
        });

        // Sets a shared static flag to false each time the views are built.
        Constants.SPLASH_SHOULD_VISIBLE = false;
    }

    private class GetDataForLiveResults implements Runnable {

        private String url;
        private JSONObject json;

        public GetDataForLiveResults(String url, JSONObject json) {
            this.url = url;
            this.json = json;
        }

        @Override
        public void run() {
            // The blocking request runs on this worker thread; all view changes are posted to the
            // UI thread below.
            String response = getDataFromServer(url, json);
            final ArrayList<ResultDetails> list = new ArrayList<ResultDetails>();
            ResultDetails resultDetails;
            String selectedTeamId;
            try {
                JSONObject jsonObj = new JSONObject(response);
                Log.e("My Brag Response", jsonObj.toString());
                JSONArray array = jsonObj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    resultDetails = new ResultDetails();
                    JSONObject jObj = array.getJSONObject(i);
                    selectedTeamId = jObj.getString("selectedteam");
                    // A selected team of 0 uses the alternative team fields
                    if (Integer.parseInt(selectedTeamId) != 0) {
                        // A non-zero selection reads the user's team from my_team and
                        // my_team_icon, and the other team from team_id, team and team_icon.
                        resultDetails.setSelectedTeamID(jObj.getString("selectedteam"));
                        resultDetails.setTournamentName(jObj.getString("tournamentname"));
                        resultDetails.setHostingCountry(jObj.getString("venue"));
                        resultDetails.setResultIndex(jObj.getInt("result_index"));
                        resultDetails.setMyTeamName(jObj.getString("my_team"));
                        resultDetails.setMyTeamImageUrl(jObj.getString("my_team_icon"));
                        resultDetails.setBragStatus(jObj.getString("matchstaus"));
                        resultDetails.setGameType(jObj.getString("gamename"));
                        resultDetails.setMyTeamShortName(jObj.getString("my_team_shortname"));
                        resultDetails.setTournamentIcon(jObj.getString("tournamenticon"));
                        resultDetails.setFriendTeamShortName(jObj.getString("team_shortname"));
                        resultDetails.setFriendTeamId(jObj.getString("team_id"));
                        resultDetails.setFriendTeamName(jObj.getString("team"));
                        resultDetails.setFriendTeamImageUrl(jObj.getString("team_icon"));
                        resultDetails.setWonby(jObj.getString("wonby"));
                        resultDetails.setMatchStartTime(jObj.getString("starttime"));
                        resultDetails.setStartDate(jObj.getString("startdate"));
                        resultDetails.setMatchname(jObj.getString("matchname"));

                    } else {
                        // A zero selection takes the user's team name and icon from
                        // anotherteamname and anotherteamicon, and the other team from teamid,
                        // teamname and teamicon. The remaining fields share their keys with the
                        // branch above.
                        resultDetails.setSelectedTeamID(jObj.getString("selectedteam"));
                        resultDetails.setTournamentName(jObj.getString("tournamentname"));
                        resultDetails.setResultIndex(jObj.getInt("result_index"));
                        resultDetails.setMyTeamName(jObj.getString("anotherteamname"));
                        resultDetails.setMyTeamImageUrl(jObj.getString("anotherteamicon"));
                        resultDetails.setMyTeamShortName(jObj.getString("my_team_shortname"));
                        resultDetails.setTournamentIcon(jObj.getString("tournamenticon"));
                        resultDetails.setFriendTeamShortName(jObj.getString("team_shortname"));
                        resultDetails.setBragStatus(jObj.getString("matchstaus"));
                        resultDetails.setGameType(jObj.getString("gamename"));
                        resultDetails.setWonby(jObj.getString("wonby"));
                        resultDetails.setFriendTeamId(jObj.getString("teamid"));
                        resultDetails.setFriendTeamName(jObj.getString("teamname"));
                        resultDetails.setFriendTeamImageUrl(jObj.getString("teamicon"));
                        resultDetails.setMatchStartTime(jObj.getString("starttime"));
                        resultDetails.setStartDate(jObj.getString("startdate"));
                        resultDetails.setHostingCountry(jObj.getString("venue"));
                        resultDetails.setMatchname(jObj.getString("matchname"));
                    }
                    // Each entry must carry every key its branch reads; a missing key ends the
                    // loop, and the entries added before it are kept.
                    list.add(resultDetails);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: three parsed entries show the list and hide the message, while zero
                    // entries, including after a failed parse, show the message instead.
                    if (list.size() > 0) {
                        if (prefStore.getBooleanValue("showResultOverlay", true)) {
                            topLayout.setVisibility(View.VISIBLE);
                        } else {
                            topLayout.setVisibility(View.INVISIBLE);
                        }
                        alertmsgTV.setVisibility(View.GONE);
                        resulsLV.setVisibility(View.VISIBLE);
                        // A new adapter is built on each load from the freshly parsed list.
                        ResultsAdapter resultAdapter = new ResultsAdapter(context, list);
                        resulsLV.setAdapter(resultAdapter);
                    } else {
                        alertmsgTV.setVisibility(View.VISIBLE);
                        resulsLV.setVisibility(View.GONE);
                    }
                    // The dialog is closed in both branches; the null check covers the case where
                    // the dialog was never shown.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            });
        }
    }

    private String getDataFromServer(String url, JSONObject json) {

        // Posts the JSON body and joins the response lines with no separators. Exceptions are only
        // printed, so a failed request returns a possibly empty string, which fails to parse and
        // yields an empty result list.
        StringBuilder sb = new StringBuilder();
        JsonParser jsonparser = new JsonParser();
        HttpResponse myresponse = jsonparser.makeRequest(url, json.toString());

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

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       // The settings item is consumed with no action; other items go to the default handling.
       int id = item.getItemId();
       if (id == R.id.action_settings) {
           return true;
       }

       return super.onOptionsItemSelected(item);
   }

}
