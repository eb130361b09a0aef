/*
 * Fetches the user's custom leagues from the server and shows them in a list. The list refreshes
 * on first display, once the search box stops changing, when the CustomLeaguesList tab is tapped,
 * and when the league-creation screen returns RESULT_OK. Each refresh goes through
 * callAllCustomLeagues on the UI thread, which shows a progress dialog and starts a
 * GetCustomLeagues worker thread. The worker posts a JSON body through connectionWithServer,
 * parses the reply, and posts back to the UI thread, which cancels the dialog, chooses between the
 * empty-state message and the list, and sets a new adapter. View fields and prefStore are assigned
 * in onCreateView, so every refresh path needs the view to exist first.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.adapters.CustomLeagueAdapter;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.CustomLeagueInfo;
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

public class MyCustomLeaguesFragment extends Fragment {

    private ProgressDialog progressDialog;
    private ListView lvCustomLeagues;
    /**
     * alertmsgTV is the empty-state text shown in place of the list when a fetch yields no rows;
     * each fetch resets the backgrounds of the two tab headers.
     */
    private TextView myCustomLeagues, CustomLeaguesList, alertmsgTV;
    private PrefStore prefStore;
    private Context context;
    private EditText etSearch;
    /**
     * Message code for the debounced search; any other code reaching the handler is ignored.
     */
    private final int TRIGGER_SERACH = 1;
    /**
     * Quiet period after the last edit before the search runs.
     */
    private final long SEARCH_TRIGGER_DELAY_IN_MS = 1000;

    /**
     * Created without a Looper argument, so it delivers on the looper of the thread that builds
     * the fragment; callSearch touches views, so that must be the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRIGGER_SERACH:
                    callSearch();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Whatever is passed here is replaced in onAttach, and a fragment rebuilt by the system goes
     * through the no-argument constructor, so onAttach is what makes context reliable.
     */
    public MyCustomLeaguesFragment(Context context) {
        this.context = context;
    }

    public MyCustomLeaguesFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Code below casts this context to MainActivity, so this fragment only works inside that
        // activity.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_custom_league, container, false);
        // Created before initViews and callSearch because the fetch reads user_id from it.
        prefStore = new PrefStore(context);
        initViews(rootView);
        // Initial load uses whatever the freshly inflated search box holds, normally an empty
        // string.
        callSearch();
        LoadAnalytics.load((MainActivity)context, "Custom League");
        return rootView;

    }

    private void callSearch() {
        // Depends on initViews having set etSearch; called earlier it would fail on a null field.
        callAllCustomLeagues(etSearch.getText().toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a league was created: load the leagues again
        if (requestCode == Constants.CALL_CUSTOM_DATA_AGAIN && resultCode == Activity.RESULT_OK) {
            // Matches the request code used when the create button starts
            // CreateCustomLeagueActivity from this fragment.
            callSearch();
        }
    }

    private void initViews(final View view) {

        myCustomLeagues = (TextView) view.findViewById(R.id.myCustomLeagues);
        CustomLeaguesList = (TextView) view.findViewById(R.id.CustomLeaguesList);
        lvCustomLeagues = (ListView) view.findViewById(R.id.lvCustomLeagues);
        TextView createLeagueIV = (TextView) view.findViewById(R.id.createLeagueIV);
        ImageView slidingDrawerMenu = (ImageView) view.findViewById(R.id.slidingDrawerMenu);
        alertmsgTV = (TextView) view.findViewById(R.id.alertmsgTV);
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        alertmsgTV.setText("No Leagues created or joined by you. \n Go to 'Other Leagues' to join existing leagues or Create your own and challenge your friends");

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // For example, typing "a" then "b" 300 ms apart cancels the first pending message, so
            // a single search runs 1000 ms after "b".
            public void afterTextChanged(Editable s) {
                // restart the delay so the search runs once typing pauses
                handler.removeMessages(TRIGGER_SERACH);
                handler.sendEmptyMessageDelayed(TRIGGER_SERACH,
                        SEARCH_TRIGGER_DELAY_IN_MS);

            }
        });
        slidingDrawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity parentActivity = ((MainActivity) context);
                // Keyboard is hidden before the drawer toggles so it does not stay over the opened
                // drawer.
                parentActivity.hideSoftKeyboard(((MainActivity) context));
                parentActivity.openOrCloseMainDrawer();
            }
        });

        createLeagueIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent createLeagueIntent = new Intent(context, CreateCustomLeagueActivity.class);
                // Started from the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult.
                startActivityForResult(createLeagueIntent, Constants.CALL_CUSTOM_DATA_AGAIN);
            }
        });

        CustomLeaguesList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadAnalytics.click((MainActivity)context,"Custom League", "Tab clicked" , "Join League");
                // Loads with an empty name filter regardless of what is in the search box.
                callAllCustomLeagues("");
            }
        });

    }

    /**
     * Without a network connection only a toast is shown, with no dialog and no thread. Otherwise
     * the dialog opened here is cancelled by the worker's UI callback, and the tab backgrounds are
     * set before the request starts.
     */
    private void callAllCustomLeagues(String searchtext) {

        if (CommonUtils.isNetworkAvailable(context)) {
            CustomLeaguesList.setBackgroundResource(R.drawable.tab_bg_tans);
            myCustomLeagues.setBackgroundResource(R.drawable.tab_solid);

            progressDialog = ProgressDialog.show(context, getString(R.string.app_name), "Loading ,Please wait...");
            // The "2" lands in gameType, but run reads the game type from preferences instead. The
            // last argument is false, so this path always requests getstatus "1".
            GetCustomLeagues getCustomLeagues = new GetCustomLeagues(searchtext, "2", prefStore.getStringValue("user_id", null), false);
            Thread customLeaguesThread = new Thread(getCustomLeagues);
            customLeaguesThread.start();
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Runs off the UI thread. It builds the request, parses the reply into CustomLeagueInfo rows,
     * and then posts all view changes back through runOnUiThread.
     */
    private class GetCustomLeagues implements Runnable {
        private String gameType, leagueAdmin, textToSearch;
        private boolean isMyLeagues;

        public GetCustomLeagues(String textToSearch, String gameId, String userId, boolean _isMyLeagues) {
            this.gameType = gameId;
            this.leagueAdmin = userId;
            this.isMyLeagues = _isMyLeagues;
            this.textToSearch = textToSearch;
        }

        @Override
        public void run() {

            final ArrayList<CustomLeagueInfo> customLeagueList = new ArrayList<CustomLeagueInfo>();
            JSONObject customLeaguejson = new JSONObject();

            try {
                // The game type comes from the stored whichGameSelectedId preference and falls
                // back to "2" when none is stored.
                customLeaguejson.put("game_type", prefStore.getStringValue("whichGameSelectedId", "2"));
                customLeaguejson.put("league_admin", leagueAdmin);
                customLeaguejson.put("league_name", textToSearch);
                customLeaguejson.put("j_user", "");
                // The getstatus value is "2" for the user's own leagues and "1" otherwise.
                if (isMyLeagues) {
                    customLeaguejson.put("getstatus", "2");
                } else {
                    customLeaguejson.put("getstatus", "1");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Gives an empty string when the request or read fails.
            String response = connectionWithServer(customLeaguejson, "https://sportsapp.example/admin/gamerestapinew/index.php/users/getleague");

            try {
                // An empty or non-JSON body throws JSONException here, which is caught, so the
                // list stays empty and the UI shows the empty-state message.
                JSONObject customLeaguesResponse = new JSONObject(response);
                JSONArray customJsonArr = customLeaguesResponse.getJSONArray("data");
                customLeagueList.clear();
                // A required key missing from an entry ends the loop at that entry, keeping the
                // rows already added. For example, with five entries where the third lacks
                // league_icons, two rows are shown.
                for (int i = 0; i < customJsonArr.length(); i++) {
                    JSONObject JsonCustomLeague = customJsonArr.getJSONObject(i);

                    // Entries whose j_status is 1 are left out. For example, statuses 0, 1, 0 give
                    // two rows.
                    if ((JsonCustomLeague.getInt("j_status") != 1)) {
                        CustomLeagueInfo customLeagueInfo = new CustomLeagueInfo();

                        customLeagueInfo.setCustomLeagueId(JsonCustomLeague.getString("league_id"));
                        customLeagueInfo.setNumberOfMembers(JsonCustomLeague.getString("league_members"));
                        customLeagueInfo.setCustomLeagueName(JsonCustomLeague.getString("league_name"));
                        customLeagueInfo.setCustomLeagueCreatedBy(JsonCustomLeague.getString("league_admin_name"));
                        customLeagueInfo.setCustomLeagueCreatedOn(JsonCustomLeague.getString("created_on"));
                        if (JsonCustomLeague.getInt("j_status") == 1) {
                            customLeagueInfo.setJoined(true);
                        } else {
                            customLeagueInfo.setJoined(false);
                        }
                        customLeagueInfo.setSelected(false);
                        customLeagueInfo.setCustomLeagueIcon(JsonCustomLeague.getString("league_icons"));

                        customLeagueList.add(customLeagueInfo);

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((MainActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is cancelled only if it still exists and is showing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    if (isMyLeagues) {

                        if (customLeagueList.size() == 0) {
                            alertmsgTV.setVisibility(View.VISIBLE);
                            lvCustomLeagues.setVisibility(View.GONE);
                        } else {
                            alertmsgTV.setVisibility(View.GONE);
                            lvCustomLeagues.setVisibility(View.VISIBLE);
                        }

                        // The two branches differ only in the fifth adapter argument.
                        CustomLeagueAdapter customLeagueAdapter = new CustomLeagueAdapter(((MainActivity) context), customLeagueList, true, false, false, true, false);
                        lvCustomLeagues.setAdapter(customLeagueAdapter);
                    } else {
                        if (customLeagueList.size() == 0) {
                            alertmsgTV.setVisibility(View.VISIBLE);
                            lvCustomLeagues.setVisibility(View.GONE);
                        } else {
                            alertmsgTV.setVisibility(View.GONE);
                            lvCustomLeagues.setVisibility(View.VISIBLE);
                        }

                        CustomLeagueAdapter customLeagueAdapter = new CustomLeagueAdapter(((MainActivity) context), customLeagueList, true, false, true, true, false);
                        lvCustomLeagues.setAdapter(customLeagueAdapter);
                    }

                }
            });
        }
    }

    /**
     * Posts the JSON through JsonParser and concatenates the body's lines with no separators, so
     * line breaks are dropped. Any exception, including one from a null response, is caught, and
     * whatever was read so far is returned, possibly an empty string.
     */
    private String connectionWithServer(JSONObject json, String requestUrl) {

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
