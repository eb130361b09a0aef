/*
 * Shows the selected game type's matches in a swipeable pager, the coming weeks' matches in a list
 * pane, and a horizontal strip for picking the game type. onCreateView binds the views, starts an
 * XMPP login on a background thread and starts three loads: FetchMatchDetails fills the pager
 * directly, and two FetchMatchDetailsAsyc tasks (current and weekly) report back through
 * matchDetailsTaskFinished. The picked game type is shared through PrefStore as an index
 * ("whichGameSelected") and an id ("whichGameSelectedId", default "2"), which every load reads and
 * each strip click rewrites before reloading. onResume and onPause register and remove a broadcast
 * receiver for pushed matches and a sync listener that reloads once a sync ends.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.AsyncTasks.FetchMatchDetailsAsyc;
import com.belrofen.employee.MatchDetailsInterface;
import com.belrofen.employee.account.GenericAccountService;
import com.belrofen.employee.adapters.HomeAdapter;
import com.belrofen.employee.adapters.PageAdapter;
import com.belrofen.employee.builder.GameInfoOrGameTypeBuilder;
import com.belrofen.employee.builder.XMPPConnectionBuilder;
import com.belrofen.employee.constant.CommonUtils;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.customviews.CustomViewPager;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.pojo.GameTypeInfo;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.util.LoadAnalytics;
import com.belrofen.employee.util.SlideTransformPage;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class FragmentUpcomingMatches extends Fragment implements MatchDetailsInterface {
    private CustomViewPager pager;
    HomeAdapter homeAdapterCurrent;
    private TextView alertmsgTV;
    private LinearLayout animatedLL;
    private HorizontalScrollView hsvgamesType;
    private LinearLayout ll_gamesTypeContainer;
    private ImageView slidingDrawerMenu;
    private ImageView addItemsIV;
    private ImageView selectNewGameIV;
    private ListView currentMatchesLV;
    private boolean listViewVisible = false;
    /**
     * this is to add a picture of the item on game type selection
     * 4 items will be shown on each row
     */
    private int fourthPart;
    private Context context;
    private Object mSyncObserverHandle;
    private MySyncStatusObserver mySyncStatusObserver;
    private PrefStore prefStore;
    private boolean dontShowGameType = true;
    private ArrayList<GameTypeInfo> gameTypeInfoList;
    private ImageLoader imageLoader;
    private ProgressDialog progressDialog;
    private RelativeLayout topLayout;
    /**
     * Created once per fragment; onResume registers it and onPause unregisters it, and the two
     * must stay paired because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private GcmMatchReciever gcmMatchReciever = new GcmMatchReciever();

    public FragmentUpcomingMatches(Context context, ArrayList<GameTypeInfo> gameTypeInfoList) {
        this.context = context;
        int screenwidth = CommonUtils.getScreenWidth(context);
        // Quarter of the screen width in pixels, e.g. 1080 / 4 = 270, used as the width of each
        // strip row.
        fourthPart = screenwidth / 4;
        prefStore = new PrefStore(context);
        this.gameTypeInfoList = gameTypeInfoList;
        imageLoader = new ImageLoader(context);
        //send analytics screen name
        LoadAnalytics.load((MainActivity) context, "Live Fixtures");
    }

    /**
     * Used when the framework recreates the fragment; onAttach then rebuilds the context-derived
     * fields and takes the game types from MainActivity.
     */
    public FragmentUpcomingMatches() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        fourthPart = CommonUtils.getScreenWidth(activity) / 4;
        prefStore = new PrefStore(activity);
        imageLoader = new ImageLoader(activity);
        // Keeps a list passed to the other constructor and falls back to the activity's list only
        // when none was given.
        if (gameTypeInfoList == null) {
            gameTypeInfoList = ((MainActivity) activity).gameTypeInfoList;
        }
    }


    @Override
    public void matchDetailsTaskFinished(ArrayList<GameInfo> gameInfoArrayList, boolean weekData) {
        // The inner FetchMatchDetails task keeps its own dialog, so this cancels only this field's
        // dialog, and only when it is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        // The current matches of the picked game type go to the pager, the coming weeks' to the list.
        if (!weekData) {
            setAdapter(gameInfoArrayList);
            // An empty result hides the pager and shows the message text set in onViewCreated.
            if (gameInfoArrayList.size() > 0) {
                ((PageAdapter) pager.getAdapter()).updateFirstView(gameInfoArrayList.get(0));
                // The matches show, and an empty load's message goes, under the first-run overlay too.
                alertmsgTV.setVisibility(View.INVISIBLE);
                pager.setVisibility(View.VISIBLE);
                // Defaults to true until the user touches topLayout, which stores false, so the
                // overlay keeps returning on every non-empty load until that first touch.
                if (prefStore.getBooleanValue("shouldOverlayVisible", true)) {
                    topLayout.setVisibility(View.VISIBLE);
                } else {
                    topLayout.setVisibility(View.INVISIBLE);
                    animatedLL.setVisibility(View.INVISIBLE);
                }
            } else {
                pager.setVisibility(View.GONE);
                alertmsgTV.setVisibility(View.VISIBLE);
            }
        } else {
            // The weekly list is replaced wholesale with a new adapter on each weekly load.
            homeAdapterCurrent = new HomeAdapter(context, gameInfoArrayList);
            currentMatchesLV.setAdapter(homeAdapterCurrent);
        }
    }

    /**
     * Each call throws away the previous adapter and its pages. FetchMatchDetails, the
     * current-week callback and the push receiver all come here, so whichever finishes last
     * decides what the pager shows.
     */
    public void setAdapter(ArrayList<GameInfo> finalGameInfoList) {
        PageAdapter pagerAdapter = new PageAdapter(context, finalGameInfoList, pager, gameTypeInfoList);
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(false, new SlideTransformPage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_bid_selection_new, container, false);
        // Created here because onResume calls it directly and also registers it as the sync
        // listener.
        mySyncStatusObserver = new MySyncStatusObserver();
         /* starting a thread for connecting to chat server */
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String username;
                    //users with an id above 277 get a suffixed username
                    if (Integer.parseInt(prefStore.getStringValue("user_id", "")) > 277) {
                        // For ids above the threshold, e.g. id "300" with a Facebook login and
                        // userFbId "12345", the name is "12345F", otherwise "300E"; for lower ids
                        // the plain userFbId is used.
                        if (prefStore.getBooleanValue("login_with_facebook", false)) {
                            //if user have login with facebook
                            username = prefStore.getStringValue("userFbId", " ") + "F";
                        } else {
                            //if user is not logged in with facebook
                            username = prefStore.getStringValue("user_id", " ") + "E";
                        }
                    } else {
                        username = prefStore.getStringValue("userFbId", " ");
                    }

                    // The connection is the shared one from XMPPConnectionBuilder; a failed login
                    // is only printed, and the thread goes on to send presence.
                    XMPPConnectionBuilder.getXMPPConnection().login(username, Constants.XMPP_PASSWORD);
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (SmackException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Available presence with a status text, priority 42 and mode available, sent
                // after the login attempt whatever its outcome; a dropped connection is only
                // printed.
                Presence presence = new Presence(Presence.Type.available, "I am not busy", 42, Presence.Mode.available);
                try {
                    XMPPConnectionBuilder.getXMPPConnection().sendStanza(presence);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }

            }
        }).start();

        // Must run before the loads and the strip build below, because their callbacks and the row
        // clicks use the view fields it assigns.
        initVars(rootView);

        FetchMatchDetails fetchMatchDetails = new FetchMatchDetails();
        fetchMatchDetails.execute();
        // false asks for the current matches and true for the coming weeks; both results come back
        // through matchDetailsTaskFinished, which tells them apart by that flag.
        FetchMatchDetailsAsyc fetchMatchDetailsAsyc = new FetchMatchDetailsAsyc(this,context, prefStore.getStringValue("whichGameSelectedId","2"),false);
        fetchMatchDetailsAsyc.execute();

        //FetchMatchDetailsAsyc for coming weeks data
        FetchMatchDetailsAsyc AsycForWeeklyData = new FetchMatchDetailsAsyc(this,context, prefStore.getStringValue("whichGameSelectedId","2"),true);
        AsycForWeeklyData.execute();

        // -1 means no type has been picked yet; any other value is used as an index into
        // gameTypeInfoList, so it must still be in range for that list.
        int whichGameSelected = prefStore.getInegerValue("whichGameSelected", -1);
        if (whichGameSelected != -1) {
            imageLoader.displaySquareImage(gameTypeInfoList.get(whichGameSelected).getGameTypeSmallIconUrl(), selectNewGameIV, null, false);
        }
        addGameViewInHorizontalView(gameTypeInfoList);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // Touching the pager or the list closes the strip; returning false lets the view still
            // handle the touch, so swipes and scrolls keep working.
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dontShowGameType = true;
                    hsvgamesType.setVisibility(View.INVISIBLE);
                    return false;
                }
            });

            currentMatchesLV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dontShowGameType = true;
                    hsvgamesType.setVisibility(View.INVISIBLE);
                    return false;
                }
            });

            //pager now have not any live matches so show default message
            alertmsgTV.setText("No Active Fixtures.\n We will notify you once game fixtures are available" +
                    " \nMeanwhile check out your league rank against other members in League Tables");
            // The first touch hides the overlay and stores false, so later loads in
            // matchDetailsTaskFinished keep it hidden.
            topLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    topLayout.setVisibility(View.INVISIBLE);
                    prefStore.setBooleanValue("shouldOverlayVisible",false);
                    return false;
                }
            });
            //most set this value false so next time topLayout will not visible
            Constants.SPLASH_SHOULD_VISIBLE = false;

            selectNewGameIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click shows or hides the game type strip.
                    if (dontShowGameType) {
                        dontShowGameType = false;
                        hsvgamesType.setVisibility(View.VISIBLE);
                    } else {
                        dontShowGameType = true;
                        hsvgamesType.setVisibility(View.INVISIBLE);
                    }
                    // Rebuilding on each toggle re-marks the row of the currently stored game id.
                    if (gameTypeInfoList.size() > 0) {
                        addGameViewInHorizontalView(gameTypeInfoList);
                    }
                }
            });

        /*on clicking on the menu icon open or close the main drawer*/
            slidingDrawerMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).openOrCloseMainDrawer();
                }
            });

            // Toggles between the pager and the list pane, swapping the icon to show which view a
            // click will switch to; the strip is closed if it was open.
            addItemsIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!dontShowGameType) {
                        hsvgamesType.setVisibility(View.INVISIBLE);
                    }

                    //if anim ll visible(list view)
                    if (listViewVisible) {
                        ///set it invisible
                        animatedLL.setVisibility(View.GONE);
                        //set pager visible
                        pager.setVisibility(View.VISIBLE);
                        // getAdapter() is set only when a load finishes, in setAdapter; until then there are no matches.
                        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
                            //pager now have not any live matches so show default message
                            alertmsgTV.setVisibility(View.VISIBLE);
                        }
                        addItemsIV.setImageResource(R.drawable.list_view_icon);
                        listViewVisible = false;
                    } else {
                        //if list now have not any live matches so show default message
                        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
                            Toast.makeText(context, "No Live fixtures", Toast.LENGTH_SHORT).show();
                        }
                        //set it visible
                        animatedLL.setVisibility(View.VISIBLE);
                        //set pager invisible
                        pager.setVisibility(View.GONE);
                        //remove text
                        alertmsgTV.setVisibility(View.INVISIBLE);
                        addItemsIV.setImageResource(R.drawable.detail_view_icon);
                        listViewVisible = true;
                    }
                }
            });
        }
    }

    /**
     * Clears any previous rows and then adds one tagged row per game type, so calling it again
     * rebuilds the strip rather than adding duplicates.
     */
    private void addGameViewInHorizontalView(final ArrayList<GameTypeInfo> gameTypeList) {

        if (ll_gamesTypeContainer != null && ll_gamesTypeContainer.getChildCount() > 0) {
            ll_gamesTypeContainer.removeAllViews();
        }

        for (int count = 0; count < gameTypeList.size(); count++) {
            //adding game type icon
            LayoutInflater layoutInflater = ((MainActivity) context).getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.game_type_row_layout, null);
            ImageView tournamentIconIV = (ImageView) view.findViewById(R.id.gameTypeIconIV);
            TextView gameTypeName = (TextView) view.findViewById(R.id.gameTypeNameTV);
            imageLoader.DisplaySquareImage(gameTypeList.get(count).getGameTypeIconUrl(), tournamentIconIV, null, false);
            gameTypeName.setText(gameTypeList.get(count).getGameTypeName());
            ll_gamesTypeContainer.addView(view);
            // A view inflated with a null root has no layout params until addView gives it default
            // ones, so the width can only be set after adding it.
            view.getLayoutParams().width = fourthPart;
            view.requestLayout();
            // Marks the row whose id equals the stored selection, using the same default "2" as
            // the loads.
            if (prefStore.getStringValue("whichGameSelectedId","2").equals(gameTypeList.get(count).getGameTypeId())) {
                view.setBackgroundColor(Color.parseColor("#a0b0c1"));
            }
            // The tag carries the row's index so the shared click logic can find its game type.
            view.setTag(count);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    prefStore.setIntegerValue("whichGameSelected", position);
                    // The field and the parameter are the same list in every call shown, so the
                    // index fits both.
                    prefStore.setStringValue("whichGameSelectedId", gameTypeInfoList.get(position).getGameTypeId());
                    dontShowGameType = true;
                    hsvgamesType.setVisibility(View.INVISIBLE);

                    imageLoader.displaySquareImage(gameTypeList.get(position).getGameTypeSmallIconUrl(), selectNewGameIV, null, false);

                    // The new id is stored before these tasks are built, so both the current and
                    // weekly loads ask for the newly picked type.
                    FetchMatchDetailsAsyc fetchMatchDetailsAsyc = new FetchMatchDetailsAsyc(FragmentUpcomingMatches.this, context, prefStore.getStringValue("whichGameSelectedId","2"), false);
                    fetchMatchDetailsAsyc.execute();

                    FetchMatchDetailsAsyc AsycForWeeklyData = new FetchMatchDetailsAsyc(FragmentUpcomingMatches.this,context,prefStore.getStringValue("whichGameSelectedId","2"),true);
                    AsycForWeeklyData.execute();
                }
            });
        }
    }

    private void initVars(View rootView) {
        alertmsgTV = (TextView) rootView.findViewById(R.id.alertmsgTV);
        slidingDrawerMenu = (ImageView) rootView.findViewById(R.id.slidingDrawerMenu);
        animatedLL = (LinearLayout) rootView.findViewById(R.id.animatedLL);
        addItemsIV = (ImageView) rootView.findViewById(R.id.addItemsIV);
        pager = (CustomViewPager) rootView.findViewById(R.id.pager);
        selectNewGameIV = (ImageView) rootView.findViewById(R.id.selectNewGameIV);
        ll_gamesTypeContainer = (LinearLayout) rootView.findViewById(R.id.ll_gamesTypeContainer);
        hsvgamesType = (HorizontalScrollView) rootView.findViewById(R.id.hsvgamesType);
        currentMatchesLV = (ListView) rootView.findViewById(R.id.currentMatchesLV);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
        // Adds 50 pixels between neighbouring pages.
        pager.setPageMargin(50);
    }

    /**
     * Switches to the empty state, hiding the pager, the first-run overlay and the list pane and
     * showing the message.
     */
    public void showAlertIfNoData() {
        alertmsgTV.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
        topLayout.setVisibility(View.INVISIBLE);
        animatedLL.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is reported as handled without doing anything; other items go to the
        // default handling.
        return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mySyncStatusObserver.onStatusChanged(0);
        context.registerReceiver(gcmMatchReciever, new IntentFilter("display_match"));
    /* Register sync status observer to receive sync state changes */
        mSyncObserverHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
                mySyncStatusObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(gcmMatchReciever);
        // The handle is cleared after removal, so a pause without a listener in place does not try
        // to remove it again.
        if (mSyncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
            mSyncObserverHandle = null;
        }
    }


    //converting lower case into upper case
    public String conversionInUpperCase(String beforeConversion) {
        // Works on a copy and upper-cases every character; characters without a case stay as they
        // are, e.g. "ab1" becomes "AB1".
        StringBuilder conversionString = new StringBuilder(beforeConversion);
        for (int count = 0; count < conversionString.length(); count++) {
            char newCharacter = conversionString.charAt(count);
            if (Character.isLowerCase(newCharacter)) {
                conversionString.setCharAt(count, Character.toUpperCase(newCharacter));
            } else {
                conversionString.setCharAt(count, Character.toUpperCase(newCharacter));
            }
        }
        return conversionString.toString();
    }


    /**
     * Loads the match list off the main thread and hands it to setAdapter on the main thread,
     * showing its own dialog meanwhile.
     */
    private class FetchMatchDetails extends AsyncTask<Void, Void, Void> {
        ArrayList<GameInfo> list = new ArrayList<>();
        /**
         * Built when the task is constructed, so the context field must already be set, which
         * onAttach ensures before onCreateView.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            list = new GameInfoOrGameTypeBuilder(context).GetDataOfMatchesFromServer("https://matches.example/admin/gamerestapinew/index.php/users/matchList", true, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            setAdapter(list);
        }
    }

    /**
     * Turns the end of an account sync into a reload of both the current and weekly matches for
     * the stored game type.
     */
    private class MySyncStatusObserver implements SyncStatusObserver {

        @Override
        public void onStatusChanged(int which) {
            switch (which) {
                case ContentResolver.SYNC_OBSERVER_TYPE_PENDING:
                    if (ContentResolver.isSyncPending(GenericAccountService.GetAccount(), "com.belrofen.employee.bragtrack")) {

                    }
                    break;
                case ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE:
                    //reload matches once the sync is no longer running
                    if (!ContentResolver.isSyncActive(GenericAccountService.GetAccount(), "com.belrofen.employee.bragtrack")) {
                        FetchMatchDetailsAsyc fetchMatchDetailsAsyc = new FetchMatchDetailsAsyc(FragmentUpcomingMatches.this, context, prefStore.getStringValue("whichGameSelectedId","2"), false);
                        fetchMatchDetailsAsyc.execute();

                        FetchMatchDetailsAsyc AsycForWeeklyData = new FetchMatchDetailsAsyc(FragmentUpcomingMatches.this,context, prefStore.getStringValue("whichGameSelectedId","2"),true);
                        AsycForWeeklyData.execute();
                    }
                    break;
            }
        }
    }

    //to handle gcm broadcasts
    private class GcmMatchReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The receiver is registered only with the "display_match" filter, so this check is
            // what lets the match through.
            if(action.equals("display_match")){
                // The pushed match arrives as a Serializable extra under "GAME_INFO".
                GameInfo incomingMatch = (GameInfo) intent.getSerializableExtra("GAME_INFO");
                // The pushed match goes first, before the matches shown; before the first load has
                // given the pager an adapter, it starts from the match alone. A load that ends later
                // replaces the list, this match included.
                ArrayList<GameInfo> matches = pager.getAdapter() == null ? new ArrayList<GameInfo>() : ((PageAdapter) pager.getAdapter()).getUpdatedList();
                matches.add(0, incomingMatch);
                setAdapter(matches);
            }
        }
    }
}
