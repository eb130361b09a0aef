package com.belrofen.employee.bragtrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.pojo.Contact;
import com.belrofen.employee.pojo.UtillData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Steps the friends, friend-request and challenge tests share. */
final class FriendsSteps {

    private FriendsSteps() {
    }

    /** A new account that signed in with Facebook under that Facebook id; answers its user id. */
    static String newFacebookUser(String name, String fbId) throws Exception {
        JSONObject answer = AppHarness.post("facebooklogin", new JSONObject().put("user_name", name).put("fb_id", fbId)
                .put("email_id", AppHarness.uniqueEmail()));
        return answer.getJSONArray("data").getJSONObject(0).getString("id");
    }

    /** The names of the user's friends on the stand-in. */
    static List<String> friendsOnServer(String userId) throws Exception {
        JSONObject answer = AppHarness.post("showfriend_list", new JSONObject().put("user_id", userId));
        return names(answer.getJSONArray("data"), "friend_name");
    }

    /** The names of the senders of the user's pending friend requests on the stand-in. */
    static List<String> requestsOnServer(String userId) throws Exception {
        JSONObject answer = AppHarness.post("showfriendrequests", new JSONObject().put("user_id", userId));
        return names(answer.getJSONArray("data"), "user_name");
    }

    private static List<String> names(JSONArray rows, String key) throws JSONException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) names.add(rows.getJSONObject(i).getString(key));
        return names;
    }

    /** A Facebook friend as the Facebook sign-in stores it in UtillData. */
    static void facebookFriend(String fbId, String name) {
        Contact friend = new Contact();
        friend.setName(name);
        friend.setImageUrl("https://graph.facebook.com/" + fbId + "/picture?type=large");
        friend.setContactId(fbId);
        friend.setFacebookFriend(true);
        friend.setFriend(true);
        friend.setRequestStatus("friend");
        UtillData.getInstance(RuntimeEnvironment.getApplication()).setContactFriendData(friend);
    }

    /** No Facebook friends, phone book or contact table are left from the tests before. */
    static void noFriendsOrPhoneBookLeft() throws Exception {
        UtillData.getInstance(RuntimeEnvironment.getApplication()).clearContactFriendData(null);
        Constants.contactList.clear();
        AppHarness.freshDatabase();
    }

    /**
     * The device's phone book holds these contacts, name then number (Robolectric has no contacts provider: the
     * content resolver answers the phone-number query with this cursor).
     */
    static void phoneBook(String... nameThenNumber) {
        Object[][] rows = new Object[nameThenNumber.length / 2][];
        for (int i = 0; i < rows.length; i++) rows[i] = new Object[] {nameThenNumber[2 * i], nameThenNumber[2 * i + 1]};
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        cursor.setResults(rows);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
    }

    /**
     * Home, then "Friend List" in the drawer; answers the screen once its friends are shown. Home is opened on
     * My Brags (as a result notification opens it), which needs neither the match sync nor chat.
     */
    static MainActivity openFriendList() {
        Intent myBrags = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("rec_frag", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, myBrags).setup().get();
        AppHarness.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 4, 4);
        AppHarness.waitUntil(() -> grid(main) != null && grid(main).getAdapter() != null);
        return main;
    }

    static GridView grid(Activity main) {
        return (GridView) main.findViewById(R.id.contactListGrid);
    }

    /** The names in the grid's adapter, in order. */
    static List<String> shownNames(AdapterView<?> grid) {
        List<String> names = new ArrayList<>();
        Adapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) names.add(((Contact) adapter.getItem(i)).getName());
        return names;
    }

    /** The shown tile of the grid whose name reads so, or null. */
    static View tile(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView tv = (TextView) grid.getChildAt(i).findViewById(R.id.contactNameTV);
            if (tv.getText().toString().equals(name)) return grid.getChildAt(i);
        }
        return null;
    }
}
