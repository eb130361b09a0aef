package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.jsonparser.JsonParser;
import com.belrofen.employee.prefstore.PrefStore;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/** Steps the league and leaderboard tests share. */
final class LeagueSteps {

    private LeagueSteps() {
    }

    /** Posts to an endpoint of the REST stand-in, as the app does; answers the JSON reply. */
    static JSONObject post(String endpoint, JSONObject body) throws Exception {
        AppHarness.server();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JsonParser().makeRequest("http://api.example/admin/gamerestapinew/index.php/users/" + endpoint,
                body.toString()).getEntity().writeTo(out);
        return new JSONObject(out.toString("UTF-8"));
    }

    /** A new account on the stand-in (unique email); answers its user id. */
    static String newUser(String name, String country) throws Exception {
        JSONObject answer = post("singup", new JSONObject().put("user_name", name)
                .put("email_id", "l" + UUID.randomUUID().toString().substring(0, 8) + "@example.com")
                .put("password", "secret").put("u_country", country));
        assertEquals(answer.toString(), 1, answer.getInt("status"));
        return answer.getJSONArray("data").getJSONObject(0).getString("id");
    }

    /** Writes the preferences an email sign-in writes. */
    static void signIn(String id, String name, String country) {
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());
        prefs.setStringValue("user_id", id);
        prefs.setStringValue("USER_LOGIN_ID", id);
        prefs.setStringValue("user_name", name);
        prefs.setStringValue("user_address", country);
        prefs.setBooleanValue("login_with_facebook", false);
        prefs.setBooleanValue("USER_LOGGED_IN", true);
    }

    /** A new account, signed in on the device; answers its user id. */
    static String signedInNewUser(String name, String country) throws Exception {
        String id = newUser(name, country);
        signIn(id, name, country);
        return id;
    }

    /** A football league the admin made on the stand-in, of Premier League matches; answers its id. */
    static String newLeague(String admin, String name, String type) throws Exception {
        JSONObject answer = post("createleague", new JSONObject().put("league_user", admin).put("league_name", name)
                .put("league_desc", "Made for a test").put("league_game", "2").put("league_type", type)
                .put("league_tournaments", "1").put("league_icons", "iVBORw0KGgo=")
                .put("xmpp_group", System.currentTimeMillis() + "@conference.example.local"));
        assertEquals(answer.toString(), 1, answer.getInt("status"));
        return answer.getJSONArray("data").getJSONObject(0).getString("league_id");
    }

    /** The admin adds the users (comma list of ids) to the league on the stand-in. */
    static void addMembers(String league, String admin, String users) throws Exception {
        post("addmembers_byadmin", new JSONObject().put("league_id", league).put("admin_id", admin)
                .put("league_friend", users));
    }

    /** Makes two users friends on the stand-in, as a request and its acceptance do. */
    static void befriend(String from, String to) throws Exception {
        post("sendrequest", new JSONObject().put("from_user", from).put("to_user", to));
        post("friend_request_accept", new JSONObject().put("from_user", to).put("to_user", from));
    }

    /** The home screen, once it shows its first screen. */
    static MainActivity home() {
        AppHarness.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return main;
    }

    /** Taps the drawer entry at that position; answers the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T openDrawerEntry(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        main.getSupportFragmentManager().executePendingTransactions();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The row the list's adapter makes at each position whose text view (id) reads text; null if none. */
    static View row(AdapterView<?> list, int id, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View shown = list.getChildAt(i - list.getFirstVisiblePosition());
            View row = shown != null ? shown : adapter.getView(i, null, list);
            if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
                return row;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands the result the child screen set back to the screen that started it for a result. */
    static void handBack(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }
}
