/*
 * Binds a list of CustomLeagueInfo items to custom_league_row views and reacts to taps on a row,
 * its detail button and its join button. Three constructor flags (leaderboard, open-leader,
 * show-detail) choose what a row tap does: open DetailViewActivity, open
 * CustomLeaderBoardActivity, or toggle the item's selected flag with a matching background color.
 * A join tap marks the item joined at once, shows a progress dialog and runs JoinLegueTask on a
 * new thread. That task posts through joinLeague and then, on the UI thread, either reverts the
 * flag or drops the item from the list. The adapter shares the caller's list and edits it and its
 * items in place.
 */
package com.belrofen.employee.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.bragtrack.CustomLeaderBoardActivity;
import com.belrofen.employee.bragtrack.DetailViewActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.CustomLeagueInfo;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.util.TimeParse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomLeagueAdapter extends BaseAdapter {
    private Activity context;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list, held by reference; selection and join state are written into its items,
     * and a successful join removes the item from it.
     */
    private ArrayList<CustomLeagueInfo> customLeagueList;
    private final PrefStore prefStore;
    /**
     * One dialog per adapter, shown when a join starts and dismissed inside joinLeague once the
     * request returns.
     */
    ProgressDialog progressDialog;

    /**
     * When isLeaderBoard is false, rows show and toggle a selection background; shouldOpenLeader,
     * together with the other flags, picks what a tap opens.
     */
    private boolean isLeaderBoard, shouldOpenLeader;
    private final boolean isJoinVisible, isAdmin;
    private final boolean isShowDetailPage;
    private ImageLoader imageLoader;


    /**
     * All flags are fixed here; the PrefStore built from the activity later supplies the user_id
     * sent with a join.
     */
    public CustomLeagueAdapter(Activity context, ArrayList<CustomLeagueInfo> customLeagueList,
                               boolean isLeaderBoard, boolean shouldOpenLeader, boolean isJoinVisible, boolean isShowDetailPage, boolean isAdmin) {
        this.context = context;
        this.customLeagueList = customLeagueList;
        this.isLeaderBoard = isLeaderBoard;
        this.shouldOpenLeader = shouldOpenLeader;
        mLayoutInflater = context.getLayoutInflater();

        imageLoader = new ImageLoader(context);
        prefStore = new PrefStore(context);
        this.isJoinVisible = isJoinVisible;
        this.isShowDetailPage = isShowDetailPage;
        this.isAdmin = isAdmin;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        return this.customLeagueList.size();
    }

    @Override
    public CustomLeagueInfo getItem(int position) {
        return this.customLeagueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the whole backing list, not a filtered one; which items are chosen is read from each
     * item's isSelected flag.
     */
    public ArrayList<CustomLeagueInfo> getSelectedItems() {
        return customLeagueList;
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        public ImageView ivLeagueImage, userImg;
        public TextView joinBtn, showDetailViewIV, tvLeagueName, createdOnTV, createdByTV, numberOfUsrs;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured as final so the listeners created below act on this binding's item; each bind
        // replaces the listeners, so a recycled row always acts on its current item.
        final CustomLeagueInfo customLeagueInfo = this.customLeagueList.get(position);
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.custom_league_row, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivLeagueImage = (ImageView) convertView.findViewById(R.id.ivLeagueImage);
            viewHolder.joinBtn = (TextView) convertView.findViewById(R.id.joinBtn);
            viewHolder.showDetailViewIV = (TextView) convertView.findViewById(R.id.showDetailViewIV);
            viewHolder.tvLeagueName = (TextView) convertView.findViewById(R.id.tvLeagueName);
            viewHolder.createdOnTV = (TextView) convertView.findViewById(R.id.createdOnTV);
            viewHolder.createdByTV = (TextView) convertView.findViewById(R.id.createdByTV);
            viewHolder.userImg = (ImageView) convertView.findViewById(R.id.userImg);
            viewHolder.numberOfUsrs = (TextView) convertView.findViewById(R.id.numberOfUsrs);
            convertView.setTag(viewHolder);
        }
        // Selection colors apply only outside leaderboard mode: "#313a4d" for a selected item,
        // "#153b65" otherwise; the row tap handler below swaps between the same two colors.
        if (!this.isLeaderBoard) {
            if (!customLeagueInfo.isSelected()) {
                convertView.setBackgroundColor(Color.parseColor("#153b65"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#313a4d"));

            }
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // The detail button appears only when all three flags are true, the same condition under
        // which a row tap opens DetailViewActivity with the extra flags.
        if (isShowDetailPage && isLeaderBoard && shouldOpenLeader) {
            holder.showDetailViewIV.setVisibility(View.VISIBLE);
        } else {
            holder.showDetailViewIV.setVisibility(View.GONE);
        }
        if (isJoinVisible) {
            holder.joinBtn.setVisibility(View.VISIBLE);
        } else holder.joinBtn.setVisibility(View.GONE);
        // The label follows the item's joined flag, which the join handler sets before the request
        // and the task resets on failure.
        if (customLeagueInfo.isJoined()) {
            holder.joinBtn.setText("Joined");
        } else {
            holder.joinBtn.setText("Join");
        }

        holder.tvLeagueName.setText(customLeagueInfo.getCustomLeagueName());
        holder.numberOfUsrs.setText(customLeagueInfo.getNumberOfMembers());
        holder.createdOnTV.setText("" + TimeParse.timeParse(customLeagueInfo.getCustomLeagueCreatedOn()));
        holder.createdByTV.setText("" + customLeagueInfo.getCustomLeagueCreatedBy());
        imageLoader.DisplayCircleImage(customLeagueInfo.getCustomLeagueIcon(), holder.ivLeagueImage, null, false);

        // Opens the league's leaderboard, reading the id and name by position from the list at
        // click time.
        holder.showDetailViewIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent customLeagueLeaderBoard = new Intent(context, CustomLeaderBoardActivity.class);
                customLeagueLeaderBoard.putExtra("custom_league_id", customLeagueList.get(position).getCustomLeagueId());
                customLeagueLeaderBoard.putExtra("customLeagueName", customLeagueList.get(position).getCustomLeagueName());
                context.startActivity(customLeagueLeaderBoard);
            }
        });
        // Nothing happens if the item is already joined or no network is available. The flag and
        // label change before the request, so a repeat tap is ignored while it runs; the task
        // flips the flag back if the response is a failure.
        holder.joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!customLeagueInfo.isJoined()) {
                    if (CommonUtils.isNetworkAvailable(context)) {
                        holder.joinBtn.setText("Joined");
                        customLeagueInfo.setJoined(true);
                        // The user id comes from PrefStore under "user_id", with null as the
                        // default when it is absent.
                        JoinLegueTask joinLegueTask = new JoinLegueTask(prefStore.getStringValue("user_id", null), customLeagueInfo);
                        Thread joinLeagueThread = new Thread(joinLegueTask);
                        joinLeagueThread.start();
                        progressDialog.setMessage("Joining");
                        progressDialog.show();
                    }

                }
            }
        });
        // Branches are tried in order, so with isShowDetailPage set the detail page always wins.
        // With both leaderboard flags it also passes show_me_join_btn=false and
        // isCreatedByMe=isAdmin; otherwise it passes only leagueId. Without the detail page,
        // non-leaderboard rows toggle selection and leaderboard rows open the leaderboard only
        // when shouldOpenLeader is set; otherwise a tap does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowDetailPage && isLeaderBoard && shouldOpenLeader) {
                    Intent showDetailsView = new Intent(context, DetailViewActivity.class);
                    showDetailsView.putExtra("leagueId", customLeagueInfo.getCustomLeagueId());
                    showDetailsView.putExtra("show_me_join_btn", false);
                    showDetailsView.putExtra("isCreatedByMe", isAdmin);
                    context.startActivity(showDetailsView);
                } else if (isShowDetailPage) {
                    Intent openDetailsPage = new Intent(context, DetailViewActivity.class);
                    openDetailsPage.putExtra("leagueId", customLeagueInfo.getCustomLeagueId());
                    context.startActivity(openDetailsPage);
                } else if (!isLeaderBoard) {
                    if (!customLeagueInfo.isSelected()) {
                        customLeagueInfo.setSelected(true);
                        view.setBackgroundColor(Color.parseColor("#313a4d"));
                    } else {
                        customLeagueInfo.setSelected(false);
                        view.setBackgroundColor(Color.parseColor("#153b65"));
                    }
                } else if (shouldOpenLeader) {
                    Intent customLeagueLeaderBoard = new Intent(context, CustomLeaderBoardActivity.class);
                    customLeagueLeaderBoard.putExtra("custom_league_id", customLeagueList.get(position).getCustomLeagueId());
                    customLeagueLeaderBoard.putExtra("customLeagueName", customLeagueList.get(position).getCustomLeagueName());
                    context.startActivity(customLeagueLeaderBoard);
                }
            }
        });
        return convertView;
    }

    /**
     * Posts a JSON body {"league_user": userID, "league_id": leagueID} through
     * JsonParser.makeRequest and returns the response body as one string, with lines joined and no
     * separators. It runs on the worker thread started by the join handler. With no response it
     * returns an empty string, and if reading fails it returns whatever was read so far.
     */
    public String joinLeague(String userID, String leagueID) {
        StringBuilder sb = new StringBuilder();
        JsonParser jsonParser = new JsonParser();
        JSONObject jsonPost=new JSONObject();
        try {
            jsonPost.put("league_user", userID);
            jsonPost.put("league_id", leagueID);


        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpResponse response = jsonParser.makeRequest("https://api.example/admin/gamerestapinew/index.php/users/acceptleague", jsonPost.toString());

        // Dismisses the dialog the join handler showed, whether or not a response arrived.
        progressDialog.dismiss();
        if(response!=null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
                for (String line = null; (line = reader.readLine()) != null; ) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println("finalResult " + sb.toString());
            Log.d("Response of GET request", response.toString());
        }

        return sb.toString();
    }

    /**
     * Runnable for one join request; it holds the user id and the item so the UI-thread result
     * handler updates that same item.
     */
    private class JoinLegueTask implements Runnable {
        private final String userId;
        private final CustomLeagueInfo customLeagueInfo;

        JoinLegueTask(String userId, CustomLeagueInfo customLeagueInfo) {
            this.userId = userId;
            this.customLeagueInfo = customLeagueInfo;
        }

        @Override
        public void run() {
            final String response = joinLeague(userId, customLeagueInfo.getCustomLeagueId());
            // Updates the list on the UI thread once the join request has finished
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A non-null result from CommonUtils.failureOf is treated as a failure
                    // message: the optimistic joined flag is undone, the row is rebound to show
                    // "Join" again, and the message is shown.
                    String failure = CommonUtils.failureOf(response);
                    if (failure != null) {
                        customLeagueInfo.setJoined(false);
                        notifyDataSetChanged();
                        Toast.makeText(context, failure, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // On success the item is removed from the list via ArrayList.remove(Object),
                    // which matches by equals, so its row disappears after notifyDataSetChanged.
                    customLeagueList.remove(customLeagueInfo);
                    Toast.makeText(context, "You have joined this league" + "\n" + "See this league in League Tables", Toast.LENGTH_LONG).show();
                    notifyDataSetChanged();
                }
            });
        }
    }
}
