/*
 * Shows the details of one custom league that is fetched from a server, and lets the user join it
 * or open its chat, member list, leaderboard or friend list. onCreate reads the league id and a
 * flag from the Intent. When a network is available, it shows a progress dialog and starts
 * GetDetailViewTask on a plain Thread. That task posts JSON through connectionWithServer, parses
 * the reply into the shared customLeagueInfo field, then on the UI thread sets the layout, runs
 * initView and fills the views. Because the layout and click listeners appear only after
 * customLeagueInfo is set, every listener can read it. Joining runs JoinLegueTask, which calls the
 * blocking joinLeague off the UI thread and posts the result back.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.CustomLeagueInfo;
import com.belrofen.employee.pojo.MemberInfo;
import com.belrofen.employee.pojo.TournamentInfo;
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

/**
 * Nothing is drawn until the detail request succeeds, because onCreate never calls setContentView.
 * When no network is available, no layout is set and no request starts.
 */
public class DetailViewActivity extends Activity {

    /**
     * Used only to draw the first tournament's icon; member pictures go through Picasso instead.
     */
    private ImageLoader imageLoader;

    /**
     * Id of the league to show, taken from the "leagueId" extra. It is sent in the detail request
     * and passed on to FriendListActivity.
     */
    private String leagueId;

    private PrefStore prefStore;

    /**
     * Shows the icon of the first tournament in the league, or the app icon when that tournament's
     * URL is empty.
     */
    private ImageView tournamentsIconIV;

    /**
     * Despite its name, this receives the league icon at the end of the success block.
     */
    private ImageView firstMemberIV;

    private TextView descriptionTV;

    private TextView createdByTV;

    private TextView tvLeagueName;

    /**
     * Shows "+N" for members beyond the three drawn. Clicking it opens the full member list.
     */
    private TextView numbersOfMembersTV;

    private TextView textViewMemberCount;

    private TextView textViewMemberCounts;

    /**
     * Its text also serves as join state. Clicks act only while it reads exactly "JOIN THE
     * LEAGUE", so "Joined" and "You Created This League" make it inert.
     */
    private TextView JoinLeagueOrNotBtn;

    private TextView textViewLeaderboard;

    /**
     * Shown in onCreate before the worker thread starts, and cancelled on the UI thread in both
     * the success and failure paths.
     */
    protected ProgressDialog progressDialog;

    /**
     * Written by GetDetailViewTask on its worker thread and read afterwards on the UI thread and
     * by every click listener. JoinLegueTask also updates its joined flag.
     */
    CustomLeagueInfo customLeagueInfo;

    private LinearLayout linearLayoutLeaderBoard;

    LinearLayout linearLayoutMemberList;

    /**
     * Comes from the "show_me_join_btn" extra and defaults to true when the caller leaves it out.
     */
    private boolean showMeJoinBtn;

    TextView textViewAddFriend;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(this);
        leagueId = getIntent().getStringExtra("leagueId");
        // A missing extra counts as true, so the join button is shown unless a caller asks to hide
        // it.
        showMeJoinBtn = getIntent().getBooleanExtra("show_me_join_btn", true);
        prefStore = new PrefStore(this);
        // The request and the analytics event run only when a network is reachable.
        if (CommonUtils.isNetworkAvailable(DetailViewActivity.this)) {
            GetDetailViewTask getDetailViewTask = new GetDetailViewTask(leagueId);
            Thread getDetailsThread = new Thread(getDetailViewTask);
            // The dialog is created before the thread starts, so the worker's cancel call always
            // finds it already set.
            progressDialog = ProgressDialog.show(DetailViewActivity.this, getString(R.string.app_name), "Creating League ,Please wait...");
            getDetailsThread.start();
            LoadAnalytics.load(this, "Custom League> search> detail");
        }
    }

    /**
     * Must run only after setContentView(R.layout.activity_detail_view), since every lookup here
     * searches that layout. It is called from the success block in GetDetailViewTask, which also
     * guarantees that customLeagueInfo is set before any listener below can fire.
     */
    private void initView() {
        textViewAddFriend = (TextView)findViewById(R.id.textViewAddFriend);
        JoinLeagueOrNotBtn = (TextView) findViewById(R.id.JoinLeagueOrNotBtn);
        tournamentsIconIV = (ImageView) findViewById(R.id.tournamentsIconIV);
        numbersOfMembersTV = (TextView) findViewById(R.id.numbersOfMembersTV);
        textViewMemberCount = (TextView) findViewById(R.id.textViewMemberCount);
        textViewMemberCounts = (TextView) findViewById(R.id.textViewMemberCounts);
        linearLayoutLeaderBoard = (LinearLayout)findViewById(R.id.linearLayoutLeaderBoard);
        linearLayoutMemberList = (LinearLayout)findViewById(R.id.linearLayoutMemberList);

        firstMemberIV = (ImageView) findViewById(R.id.firstMemberIV);

        descriptionTV = (TextView) findViewById(R.id.descriptionTV);
        createdByTV = (TextView) findViewById(R.id.createdByTV);
        tvLeagueName = (TextView) findViewById(R.id.tvLeagueName);
        textViewLeaderboard = (TextView)findViewById(R.id.textViewLeaderboard);
        final TextView vsTeamsTV = (TextView) findViewById(R.id.vsTeamsTV);

        ImageView backIconIV = (ImageView) findViewById(R.id.backIconIV);


        // Only the visibility depends on the flag; the button's text is set later by the success
        // block.
        if (!showMeJoinBtn) {
            JoinLeagueOrNotBtn.setVisibility(View.GONE);
        } else {
            JoinLeagueOrNotBtn.setVisibility(View.VISIBLE);
        }

        numbersOfMembersTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openLeaguesMemList = new Intent(DetailViewActivity.this, MemberListActivity.class);

                // Passes the whole member list, not just the three members drawn on this screen.
                openLeaguesMemList.putExtra("member_list", customLeagueInfo.getMemberList());
                startActivity(openLeaguesMemList);
            }
        });

        textViewLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent customLeagueLeaderBoard = new Intent(DetailViewActivity.this, CustomLeaderBoardActivity.class);

                customLeagueLeaderBoard.putExtra("custom_league_id", customLeagueInfo.getCustomLeagueId());
                customLeagueLeaderBoard.putExtra("customLeagueName", customLeagueInfo.getCustomLeagueName());
                startActivity(customLeagueLeaderBoard);
            }
        });
        tvLeagueName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the league name opens its chat room, identified by the XMPP group name
                // read from the detail response.
                Intent openChatRoom = new Intent(DetailViewActivity.this, ChatRoomActivity.class);
                openChatRoom.putExtra("xmppGroupName", customLeagueInfo.getXmppGroupName());
                openChatRoom.putExtra("customLeagueName", customLeagueInfo.getCustomLeagueName());
                openChatRoom.putExtra("customLeagueIcon", customLeagueInfo.getCustomLeagueIcon());
                startActivity(openChatRoom);
            }
        });
        textViewAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFriendListActivity = new Intent(DetailViewActivity.this, FriendListActivity.class);
                // isCreatedByMe comes from the model's isAdmin flag, which is set from the
                // "is_admin" field of the response.
                intentFriendListActivity.putExtra("isCreatedByMe", customLeagueInfo.isAdmin());
                intentFriendListActivity.putExtra("leagueId", leagueId);
                startActivity(intentFriendListActivity);
            }
        });

        JoinLeagueOrNotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The comparison is exact and case-sensitive against the text the success block
                // sets, so any other label ignores the tap.
                if (JoinLeagueOrNotBtn.getText().toString().equals("JOIN THE LEAGUE")) {
                    // Without a network the tap does nothing and gives no feedback.
                    if (CommonUtils.isNetworkAvailable(DetailViewActivity.this)) {

                        // The user id is read from PrefStore under "user_id" with a null default.
                        // The league id comes from the parsed response, not from the Intent extra.
                        JoinLegueTask joinLegueTask = new JoinLegueTask(prefStore.getStringValue("user_id", null),
                                customLeagueInfo.getCustomLeagueId());
                        Thread joinLeagueThread = new Thread(joinLegueTask);
                        joinLeagueThread.start();
                    }

                }

            }
        });

        backIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen and returns to the previous activity.
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_view, menu);
        return true;
    }


    /**
     * Posts the JSON to url through JsonParser.makeRequest and returns the whole response body.
     * Lines are joined with no separators, which keeps JSON valid because its newlines are only
     * whitespace. Read errors are printed and whatever was read so far is returned. When nothing
     * could be read, the result is "", which then fails to parse in GetDetailViewTask and sends it
     * down its error path.
     */
    private String connectionWithServer(final JSONObject json, final String url) {
        HttpResponse response;
        String finalResult = "";
        StringBuilder sb = new StringBuilder();
        JsonParser jparser;
        jparser = new JsonParser();
        response = jparser.makeRequest(url, json.toString());

        try {

            // The second argument is the reader's buffer size in characters.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()), 65728);

            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line);

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finalResult = sb.toString();
        System.out.println("finalResult " + finalResult);


        return finalResult;

    }


    /**
     * The settings item is consumed without doing anything; other items fall through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Carries the user and league ids to a worker thread so that the blocking joinLeague call
     * stays off the UI thread. Note that the constructor takes userId first.
     */
    private class JoinLegueTask implements Runnable {

        private final String leagueId;
        private final String userId;

        JoinLegueTask(String userId, String leagueId) {
            this.userId = userId;
            this.leagueId = leagueId;
        }

        @Override
        public void run() {
            // Blocks this worker thread until the join request has finished or failed.
            final String response = joinLeague(userId, leagueId);
            // Shows the outcome on the UI thread once the join request has finished
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-null value from CommonUtils.failureOf is shown as a toast, and the
                    // button and model are left unchanged, so the user can tap again.
                    String failure = CommonUtils.failureOf(response);
                    if (failure != null) {
                        Toast.makeText(DetailViewActivity.this, failure, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Switching the label to "Joined" also disables later taps, because the click
                    // listener only acts on "JOIN THE LEAGUE".
                    JoinLeagueOrNotBtn.setText("Joined");
                    customLeagueInfo.setJoined(true);
                }
            });
        }
    }

    /**
     * Posts league_user and league_id to the accept-league endpoint and returns the raw response
     * body as one string. It blocks on the request, which is why JoinLegueTask calls it from a
     * worker thread. If makeRequest returns null, the result is "" and no body is read.
     */
    public String joinLeague(String userID,String leagueID) {
        HttpResponse response;
        String finalResult = "";
        StringBuilder sb = new StringBuilder();
        JsonParser jparser;
        JSONObject jsonPost = new JSONObject();

        try {
            // A JSONException here is only printed, so the request still goes out with whatever
            // keys were added before it.
            jsonPost.put("league_user", userID);
            jsonPost.put("league_id", leagueID);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        jparser = new JsonParser();
        response = jparser
                .makeRequest("https://api.example/admin/gamerestapinew/index.php/users/acceptleague",
                        jsonPost.toString());
        /* Checking response */
        if (response != null) {

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent()), 65728);
                String line = null;
                // Joins the lines with no separators, just as connectionWithServer does.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finalResult = sb.toString();
            System.out.println("finalResult " + finalResult);
            Log.d("Response of GET request", response.toString());
        }
        return finalResult;
    }

    /**
     * Loads the league details in the background, builds customLeagueInfo from them, then either
     * renders the screen or shows an error and closes the activity. Both outcomes are posted to
     * the UI thread.
     */
    private class GetDetailViewTask implements Runnable {

        private final String leagueId;

        GetDetailViewTask(String leagueId) {
            this.leagueId = leagueId;
        }


        @Override
        public void run() {


            JSONObject jsonToPost = new JSONObject();
            try {
                jsonToPost.put("league_id", leagueId);
                // Sends the current user's id under the "league_admin" key. The reply's "is_admin"
                // and "j_status" fields are then read as referring to this user.
                jsonToPost.put("league_admin", prefStore.getStringValue("user_id", null));
                Log.e("Detail View Request", jsonToPost.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String responseData = connectionWithServer(jsonToPost,
                    "https://api.example/admin/gamerestapinew/index.php/users/getleagueindividual");
            try {
                // A missing required key anywhere from here to the rank list throws JSONException
                // and jumps to the error path. For example, an empty body or a reply with no
                // "data" object ends the activity with a toast.
                JSONObject jsonResponse = new JSONObject(responseData);
                JSONObject jsonObject = jsonResponse.getJSONObject("data");
                Log.e("Detail View Response", jsonObject.toString());
                customLeagueInfo = new CustomLeagueInfo();
                customLeagueInfo.setCustomLeagueId(jsonObject.getString("league_id"));
                customLeagueInfo.setCustomLeagueName(jsonObject.getString("league_name"));
                customLeagueInfo.setCustomLeagueIcon(jsonObject.getString("league_icons"));
                customLeagueInfo.setCustomLeagueCreatedOn(jsonObject.getString("created_on"));
                customLeagueInfo.setCustomLeagueCreatedBy(jsonObject.getString("league_admin_name"));
                customLeagueInfo.setCustomLeagueDescription(jsonObject.getString("league_desc"));
                customLeagueInfo.setXmppGroupName(jsonObject.getString("xmpp_group"));

                // Only a value of exactly 1 counts as joined; 0, 2 or any other number leaves the
                // user not joined.
                if (jsonObject.getInt("j_status") == 1) {
                    customLeagueInfo.setJoined(true);
                } else customLeagueInfo.setJoined(false);

                // Any non-zero value counts as admin, so an "is_admin" of 2 also marks the user as
                // admin.
                if (jsonObject.getInt("is_admin") == 0) {
                    customLeagueInfo.setLeagueAdmin(false);
                } else {
                    customLeagueInfo.setLeagueAdmin(true);
                }
                // Stored as a string and only parsed with Integer.parseInt on the UI thread, when
                // the counts are rendered.
                customLeagueInfo.setNumberOfMembers(jsonObject.getString("league_members"));

                // Unlike "league_rank", both of these arrays are required. If either is missing,
                // the whole load takes the error path.
                JSONArray tournamentsArray = jsonResponse.getJSONArray("tournaments");
                JSONArray membersArray = jsonResponse.getJSONArray("members_info");

                JSONArray leagueRankArray = null;

                // The league rank list is optional in the response
                try {
                    // If the key is absent or not an array, leagueRankArray stays null and the
                    // empty catch lets parsing go on.
                    leagueRankArray = jsonResponse.getJSONArray("league_rank");
                } catch (Exception e) {

                }


                TournamentInfo tournamentInfo;
                final ArrayList<TournamentInfo> tournamentList = new ArrayList<>();
                JSONObject tournamentObject;
                // Only the name and icon of each tournament are kept, in response order. Only the
                // first one is displayed.
                for (int i = 0; i < tournamentsArray.length(); i++) {
                    tournamentInfo = new TournamentInfo();
                    tournamentObject = tournamentsArray.getJSONObject(i);
                    tournamentInfo.setTournamentName(tournamentObject.getString("tournamentname"));
                    tournamentInfo.setTournamentImageUrl(tournamentObject.getString("tournamenticon"));
                    tournamentList.add(tournamentInfo);
                }
                customLeagueInfo.setTournamentList(tournamentList);

                final ArrayList<MemberInfo> memberList = new ArrayList<>();
                MemberInfo memberInfo;
                JSONObject memberObject;
                // Each member keeps a name, a picture URL and fb_id. The fb_id is used for a
                // Facebook Graph picture when the URL is empty.
                for (int i = 0; i < membersArray.length(); i++) {
                    memberInfo = new MemberInfo();
                    memberObject = membersArray.getJSONObject(i);
                    memberInfo.setMemberName(memberObject.getString("user_name"));
                    memberInfo.setMemberImageUrl(memberObject.getString("profile_pic"));
                    memberInfo.setFb_id(memberObject.getString("fb_id"));
                    memberList.add(memberInfo);
                }
                customLeagueInfo.setMemberList(memberList);

                final ArrayList<MemberInfo> leagueList = new ArrayList<>();
                MemberInfo leagueInfo;
                JSONObject leagueObject;
                // Stays 0 when leagueRankArray is null, because the length call then throws and
                // the empty catch swallows it. The loop below is skipped, and the leaderboard list
                // ends up empty rather than null.
                int t_size = 0;
                try {

                    t_size = leagueRankArray.length();
                } catch (Exception e) {

                }
                for (int i = 0; i < t_size; i++) {
                    leagueInfo = new MemberInfo();
                    leagueObject = leagueRankArray.getJSONObject(i);
                    leagueInfo.setMemberName(leagueObject.getString("user_name"));
                    leagueInfo.setMemberImageUrl(leagueObject.getString("profile_pic"));
                    leagueInfo.setFb_id(leagueObject.getString("fb_id"));
                    leagueList.add(leagueInfo);
                }
                customLeagueInfo.setLeagueList(leagueList);


            } catch (JSONException e) {

                e.printStackTrace();

                Log.e("Detail View Error", e.toString());
                // The dialog is cancelled before finish, and a toast tells the user the load
                // failed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        Toast.makeText(DetailViewActivity.this, "Something went wrong,Please try again later", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                // Stops here so that the success block below never runs with a partly built
                // customLeagueInfo.
                return;
            }


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The layout has to be set before initView, because initView and every view
                    // used below look up their widgets in it.
                    setContentView(R.layout.activity_detail_view);
                    initView();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }

                    // Admin status takes priority: an admin always sees "You Created This League",
                    // whatever the joined flag says.
                    if (!customLeagueInfo.isAdmin()) {
                        if (customLeagueInfo.isJoined()) {
                            JoinLeagueOrNotBtn.setText("Joined");
                        } else {
                            JoinLeagueOrNotBtn.setText("JOIN THE LEAGUE");
                        }
                    } else {
                        JoinLeagueOrNotBtn.setText("You Created This League");
                    }

                    // An empty tournament list leaves the icon view untouched.
                    if (customLeagueInfo.getTournamentList().size() > 0) {
                        if (customLeagueInfo.getTournamentList().get(0).getTournamentImageUrl().length() == 0) {
                            tournamentsIconIV.setImageResource(R.drawable.app_icon);
                        } else
                            imageLoader.displaySquareImage(
                                    customLeagueInfo.getTournamentList().get(0).getTournamentImageUrl(), tournamentsIconIV,
                                    null, false);
                    }
                    // Only the first three members are shown; the rest are summarized as "+N"
                    if (Integer.parseInt(customLeagueInfo.getNumberOfMembers()) <= 3) {
                        // With a count of 5, three members are drawn and this shows "+2"; with 3
                        // or fewer it is blank.
                        numbersOfMembersTV.setText("");
                    } else {
                        numbersOfMembersTV.setText("+" + (Integer.parseInt(customLeagueInfo.getNumberOfMembers()) - 3));
                    }

                    // Uses the singular for counts up to 1, so a league with 0 members also shows
                    // "Member".
                    if (Integer.parseInt(customLeagueInfo.getNumberOfMembers()) <= 1) {
                        textViewMemberCounts.setText("Member");
                    } else {
                        textViewMemberCounts.setText("Members");
                    }
                    textViewMemberCount.setText("" + Integer.parseInt(customLeagueInfo.getNumberOfMembers()));
                    // Only admins see the add-friend control, which opens FriendListActivity.
                    if (customLeagueInfo.getLeagueAdmin()) {
                        textViewAddFriend.setVisibility(View.VISIBLE);
                    } else {
                        textViewAddFriend.setVisibility(View.GONE);
                    }

                    // Draws at most three members, because the loop breaks when i reaches 3.
                    if (customLeagueInfo.getMemberList().size() >= 1) {
                        for (int i = 0; i < customLeagueInfo.getMemberList().size(); i++) {

                            if(i==3)
                            {
                                break;
                            }
                            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // Each entry is a fresh layout_user view holding a picture and a name.
                            View v = vi.inflate(R.layout.layout_user, null);
                            ImageView ivUserProfile = (ImageView) v.findViewById(R.id.imageViewUserProfilePicture);
                            TextView tvUserProfileName = (TextView) v.findViewById(R.id.textViewUserName);
                            tvUserProfileName.setText(customLeagueInfo.getMemberList().get(i).getMemberName());
                            // A non-empty picture URL is loaded directly. Otherwise the picture is
                            // built from the member's fb_id, with the placeholder used both while
                            // loading and on error.
                            if (customLeagueInfo.getMemberList().get(i).getMemberImageUrl().length() >= 1) {
                                try {
                                    Picasso.with(DetailViewActivity.this)
                                            .load(customLeagueInfo.getMemberList().get(i).getMemberImageUrl())
                                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                                            .into(ivUserProfile);
                                } catch (Exception e) {
                                    // If the Picasso call itself throws, the entry falls back to
                                    // the placeholder drawable.
                                    Picasso.with(DetailViewActivity.this)
                                            .load(R.drawable.placeholder)
                                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                                            .into(ivUserProfile);
                                }
                            } else {
                                try {
                                    Picasso.with(DetailViewActivity.this).load("https://graph.facebook.com/" + customLeagueInfo.getMemberList().get(i).getFb_id() + "/picture?type=large")
                                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                                            .into(ivUserProfile);
                                } catch (Exception e) {
                                    Picasso.with(DetailViewActivity.this)
                                            .load(R.drawable.placeholder)
                                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                                            .into(ivUserProfile);
                                }
                            }
                            // Each view is inserted at index 0, so the drawn order is reversed:
                            // members A, B, C from the response appear as C, B, A.
                            linearLayoutMemberList.addView(v,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }



                    }

                    // Guards the size lookup with a try/catch. In practice the list is never null
                    // here, because the parser always sets it, even when it is empty.
                    int l_size = 0;

                    try {

                        l_size = customLeagueInfo.getLeagueList().size();
                    } catch (Exception e) {

                    }
                    if (l_size >= 1) {

                        // Uses the same three-entry limit and picture rules as the member strip,
                        // applied to the league rank list.
                        for (int i = 0; i < customLeagueInfo.getLeagueList().size(); i++) {

                            if(i==3)
                            {
                                break;
                            }
                            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View v = vi.inflate(R.layout.layout_user, null);
                            ImageView ivUserProfile = (ImageView) v.findViewById(R.id.imageViewUserProfilePicture);
                            TextView tvUserProfileName = (TextView) v.findViewById(R.id.textViewUserName);
                            tvUserProfileName.setText(customLeagueInfo.getLeagueList().get(i).getMemberName());
                            if (customLeagueInfo.getLeagueList().get(i).getMemberImageUrl().length() >= 1) {
                                try {
                                    Picasso.with(DetailViewActivity.this)
                                            .load(customLeagueInfo.getLeagueList().get(i).getMemberImageUrl())
                                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                                            .into(ivUserProfile);
                                } catch (Exception e) {
                                    Picasso.with(DetailViewActivity.this)
                                            .load(R.drawable.placeholder)
                                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                                            .into(ivUserProfile);
                                }

                            } else {
                                try {
                                    Picasso.with(DetailViewActivity.this).load("https://graph.facebook.com/" + customLeagueInfo.getLeagueList().get(i).getFb_id() + "/picture?type=large")
                                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                                            .into(ivUserProfile);
                                } catch (Exception e) {
                                    Picasso.with(DetailViewActivity.this)
                                            .load(R.drawable.placeholder)
                                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                                            .into(ivUserProfile);
                                }
                            }
                            // Also inserts at index 0, so the ranks appear in reverse order of the
                            // response.
                            linearLayoutLeaderBoard.addView(v,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }

                    descriptionTV.setText(customLeagueInfo.getCustomLeagueDescription());
                    createdByTV.setText("by  " + customLeagueInfo.getCustomLeagueCreatedBy());
                    tvLeagueName.setText(customLeagueInfo.getCustomLeagueName());
                    // The league icon is loaded into firstMemberIV, with the placeholder used
                    // while loading and on error.
                    Picasso.with(DetailViewActivity.this).load(customLeagueInfo.getCustomLeagueIcon())
                            .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                            .into(firstMemberIV);

                }
            });
        }

    }

}
