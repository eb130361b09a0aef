/*
 * Hosts the app's navigation. onCreate builds the drawer from DRAWER_ITEMS and starts
 * FetchGameTypes. That task's onPostExecute fills gameTypeInfoList and only then calls
 * showStartScreen, which picks a drawer position through selectItem. selectItem either swaps the
 * chosen fragment into content_frame or starts another activity, and closes the drawer in every
 * case. The remaining public methods are helpers for other callers: toggling the drawer, hiding
 * the keyboard, upper-casing text, turning pager swiping on and off, and the brag dialog.
 */
package com.belrofen.employee.bragtrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.belrofen.employee.adapters.PageAdapter;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.customviews.CustomViewPager;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.pojo.GameInfo;
import com.belrofen.employee.pojo.GameTypeInfo;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: a drawer menu over one content frame that holds the fragment picked in the drawer.
 * The game types are loaded first, then the screen the start intent asks for (rec_frag) is shown.
 */
public class MainActivity extends FragmentActivity {

    /**
     * The array positions are the cases in selectItem, so reordering these labels requires
     * reordering those cases to match.
     */
    private static final String[] DRAWER_ITEMS = {"Live Fixtures", "My Brags", "League Tables", "Custom League",
            "Friend List", "Notifications", "Create Challenge", "Favourite Tournaments", "Phone Number"};

    /**
     * Replaced each time Live Fixtures is selected, so it holds the latest instance; it stays null
     * until that first selection.
     */
    public FragmentUpcomingMatches fragmentUpcomingMatches;
    /**
     * Filled once, by FetchGameTypes. The same list object goes to every FragmentUpcomingMatches,
     * so entries added later are visible to fragments that already hold it.
     */
    public ArrayList<GameTypeInfo> gameTypeInfoList = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private PrefStore prefStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragment state is not handed on: the screen is built anew, with the page its
        // intent asks for.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        prefStore = new PrefStore(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, DRAWER_ITEMS));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // showStartScreen waits on this task, so content_frame stays empty until the game types
        // have loaded or failed to load.
        new FetchGameTypes().execute();
    }

    /**
     * Shows the drawer entry at position: a fragment in the content frame, or another screen.
     */
    private void selectItem(int position) {
        // Stays null for the entries that start another activity and for positions outside 0–8, so
        // no fragment transaction runs for those.
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Built with the list as it stands. A tap here before loading finishes passes the
                // still empty list, which fills in later because it is the same object.
                fragmentUpcomingMatches = new FragmentUpcomingMatches(this, gameTypeInfoList);
                fragment = fragmentUpcomingMatches;
                break;
            case 1:
                fragment = new ShowResultFragment(this);
                break;
            case 2:
                fragment = new LeaderBoardFragment(this);
                break;
            case 3:
                fragment = new MyCustomLeaguesFragment(this);
                break;
            case 4:
                fragment = new ContactListOrFriendListFragment(this);
                break;
            case 5:
                fragment = new NotifiacationFragment(this);
                break;
            case 6:
                startActivity(new Intent(this, CreateChallengeActivity.class));
                break;
            case 7:
                Intent tournamentIntent = new Intent(this, TournamentActivity.class);
                // Sends the user's stored address as country_name, which is null when no address
                // is stored.
                tournamentIntent.putExtra("country_name", prefStore.getStringValue("user_address", null));
                startActivity(tournamentIntent);
                break;
            case 8:
                Intent phoneIntent = new Intent(this, AddPhoneNumberActivity.class);
                phoneIntent.putExtra("country_name", prefStore.getStringValue("user_address", null));
                startActivity(phoneIntent);
                break;
            default:
                break;
        }
        if (fragment != null) {
            // State loss does not matter: fragment state is never restored (see onCreate).
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        }
        // Runs for every selection, including the ones that open another screen.
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Shows the screen the start intent names: rec_frag 2 My Brags, 4 the notifications, anything
     * else the live fixtures. A match pushed through the notification bar goes to the fixtures by
     * the same display_match broadcast GcmIntentService sends while this screen is in front.
     */
    private void showStartScreen() {
        Intent intent = getIntent();
        // rec_frag values name screens, not drawer positions: 2 maps to position 1 and 4 maps to
        // position 5. A missing extra reads as 0, so a plain launch shows the fixtures.
        int recFrag = intent.getIntExtra("rec_frag", 0);
        if (recFrag == 2) {
            selectItem(1);
        } else if (recFrag == 4) {
            selectItem(5);
        } else {
            selectItem(0);
        }
        GameInfo pushedMatch = null;
        // GAME_INFO is read only when this flag is set; without the flag, any GAME_INFO extra is
        // ignored.
        if (intent.getBooleanExtra("COME_FROM_NOTIFICATION_BAR", false)) {
            pushedMatch = (GameInfo) intent.getSerializableExtra("GAME_INFO");
        }
        if (pushedMatch != null) {
            // Runs the fragment's creation now, so that its receiver is registered before the send.
            getSupportFragmentManager().executePendingTransactions();
            Intent displayMatch = new Intent("display_match");
            displayMatch.putExtra("GAME_INFO", pushedMatch);
            sendBroadcast(displayMatch);
        }
    }

    /**
     * Package-private; it opens or closes the drawer depending on its current state.
     */
    void openOrCloseMainDrawer() {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            drawerLayout.openDrawer(drawerList);
        }
    }

    /**
     * Hides the keyboard using the window token of the given activity's decor view, so it works on
     * whichever activity is passed, not only this one.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    //converting lower case into upper case
    public String conversionInUpperCase(String beforeConversion) {
        // Upper-cases each char on its own with Character.toUpperCase, so the length never
        // changes: "ab1" gives "AB1", and a char with a longer upper-case form, such as ß, stays
        // as it is. A null argument throws NullPointerException from the StringBuilder
        // constructor.
        StringBuilder conversionString = new StringBuilder(beforeConversion);
        for (int count = 0; count < conversionString.length(); count++) {
            conversionString.setCharAt(count, Character.toUpperCase(conversionString.charAt(count)));
        }
        return conversionString.toString();
    }

    public void swipeOn(CustomViewPager pager) {
        pager.setPagingEnabled(true);
    }

    /**
     * Swiping stays off until swipeOn is called for the same pager; nothing here turns it back on.
     */
    public void swipeOff(CustomViewPager pager) {
        pager.setPagingEnabled(false);
    }

    /**
     * Shows the brag picture of the prediction just made, with a Share action that posts it to
     * Facebook. When the dialog closes, the predicted match leaves the pager.
     */
    public void showBRDialog(final CustomViewPager pager, final Bitmap bitmap, View currentPageView,
                             final GameInfo gameInfo, final FragmentUpcomingMatches fragment) {
        // Adjusting the view bounds keeps the bitmap's aspect ratio when the dialog sizes the
        // image.
        ImageView bragIV = new ImageView(this);
        bragIV.setAdjustViewBounds(true);
        bragIV.setImageBitmap(bitmap);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Brag Track");
        builder.setView(bragIV);
        builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                // ShareApi posts with no share dialog. Because the callback is null, the toast
                // below shows without waiting for any result.
                ShareApi.share(new SharePhotoContent.Builder()
                        .addPhoto(photo).build(), null);
                Toast.makeText(MainActivity.this, "Shared Successfully", Toast.LENGTH_SHORT).show();
            }
        });
        // Cancel only closes the dialog; the match is still removed, through the dismiss listener.
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        // Dismissal follows Share, Cancel and the back key alike, so the match is removed from the
        // pager's adapter however the dialog is closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((PageAdapter) pager.getAdapter()).removeAndNotifyDataSet(gameInfo, fragment);
            }
        });
        dialog.show();
    }

    /**
     * Loads the game types from getgames off the UI thread, then shows the start screen, since
     * the fixtures fragment takes the list in its constructor.
     */
    private class FetchGameTypes extends AsyncTask<Void, Void, ArrayList<GameTypeInfo>> {

        @Override
        protected ArrayList<GameTypeInfo> doInBackground(Void... params) {
            ArrayList<GameTypeInfo> list = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            // The request body is an empty JSON object, {}.
            HttpResponse response = new JsonParser().makeRequest(Constants.GAME_TYPE_API, new JSONObject().toString());
            try {
                // Any exception while reading, including one caused by a null response, is caught,
                // leaving sb with the lines read so far, possibly none.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("finalResult " + sb.toString());
            try {
                JSONArray jsonArray = new JSONObject(sb.toString()).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonGameType = jsonArray.getJSONObject(i);
                    GameTypeInfo gameTypeInfo = new GameTypeInfo();
                    // Every field is read with getString, so an entry missing any of the four keys
                    // stops parsing there, and the earlier entries are kept.
                    gameTypeInfo.setGameTypeId(jsonGameType.getString("id"));
                    gameTypeInfo.setGameTypeName(jsonGameType.getString("name"));
                    gameTypeInfo.setGameTypeIconUrl(jsonGameType.getString("icon_url"));
                    gameTypeInfo.setGameTypeSmallIconUrl(jsonGameType.getString("small_icon_url"));
                    list.add(gameTypeInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<GameTypeInfo> list) {
            // Adds into the existing list instead of replacing it, so a fixtures fragment already
            // built from gameTypeInfoList sees the new entries too.
            gameTypeInfoList.addAll(list);
            // Called only after the list is filled, so the fixtures fragment that showStartScreen
            // builds gets the loaded types.
            showStartScreen();
        }
    }
}
