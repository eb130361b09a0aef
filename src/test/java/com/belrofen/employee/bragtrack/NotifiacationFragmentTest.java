/*
 * Exercises the notification inbox, which MainActivity opens for rec_frag 4. Each test writes push
 * rows straight into NotificationDBAdapter, opens the inbox, and clicks the btnJoin view of row 0.
 * Rows show in reverse order of storing, so the row stored last is row 0. The button reads JOIN on
 * page 4 and 5 rows and VIEW on the others. A page 4 row joins its league through the server and
 * drops the row. Pages 1, 2 and 5 start a screen and drop the row. Page 3 starts nothing and keeps
 * its row.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.AppHarness.newUser;
import static com.belrofen.employee.AppHarness.post;
import static com.belrofen.employee.AppHarness.signedInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.adapters.NotificationDBAdapter;
import com.belrofen.employee.pojo.NotifiactionModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The notification inbox (job: act on a stored push) and what each row's button does. */
@RunWith(RobolectricTestRunner.class)
public class NotifiacationFragmentTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Before
    public void setUp() throws Exception {
        // The tests count the stored rows and index them from the top, so each test starts from an
        // empty table. Rows left over from an earlier test would shift row 0 and the size checks.
        AppHarness.freshDatabase();
    }

    @Test
    public void joinOnALeagueInviteJoinsTheLeagueAndRemovesTheRow() throws Exception {
        String admin = newUser("Admin");
        String me = newUser("Invitee");
        // The admin creates a private league with the invitee as league_friend. The league_id from
        // the first data entry is what the page 4 row carries, so JOIN targets a real league.
        String league = post("createleague", new JSONObject().put("league_user", admin).put("league_name", "Inbox League")
                .put("league_desc", "for the inbox").put("league_game", "2").put("league_type", "private")
                .put("league_friend", me).put("league_icons", "iVBORw0KGgo=")).getJSONArray("data").getJSONObject(0).getString("league_id");
        signedInAs(me, "Invitee");
        stored(1, "4", "Chelsea vs Liverpool is open");
        // The invite is stored after the match row, so it is shown first and row 0 is its JOIN
        // button.
        stored(4, league, "Admin invited you to Inbox League");

        MainActivity main = inbox();
        ListView list = (ListView) main.findViewById(R.id.lvNitifications);
        // AppHarness.texts lists each row's message followed by its button label, one per line.
        assertEquals("Admin invited you to Inbox League\nJOIN\nChelsea vs Liverpool is open\nVIEW\n", AppHarness.texts(list));

        button(list, 0).performClick();
        AppHarness.waitUntil(() -> "You have joined this league successfully".equals(ShadowToast.getTextOfLatestToast()));
        // leaguesOf returns the invitee's leagues as JSON text, so this checks for the exact
        // league_id field of the league created above.
        assertTrue(leaguesOf(me).contains("\"league_id\":\"" + league + "\""));
        // Only the clicked row goes. Both the shown list and the stored table keep the single page
        // 1 row.
        AppHarness.waitUntil(() -> AppHarness.texts(list).equals("Chelsea vs Liverpool is open\nVIEW\n"));
        assertEquals(1, NotificationDBAdapter.getNotificationDbAdapter(main).getAllNotifications().size());
    }

    @Test
    public void joinWithTheNetworkLostSaysSo() throws Exception {
        signedInAs("950", "Nadia");
        stored(4, "1", "Rahul invited you to Office Football League");
        MainActivity main = inbox();
        // withServer runs the block with the app pointed at an address where nothing answers, so
        // the join request fails and the toast has to report the lost connection.
        SigninSteps.withServer("http://127.0.0.1:1", () -> {
            button((ListView) main.findViewById(R.id.lvNitifications), 0).performClick();
            AppHarness.waitUntil(() -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /** VIEW on pages 1 and 2 opens that screen, page 5 the friend requests; other pages keep their row. */
    @Test
    public void eachRowOpensTheScreenOfItsPageAndForgetsTheRow() {
        signedInAs("950", "Nadia");
        stored(3, "902", "Something else");
        stored(5, "904", "Tom sent you a friend request");
        stored(2, "902", "Your brag was settled");
        stored(1, "4", "Chelsea vs Liverpool is open");
        MainActivity main = inbox();
        ListView list = (ListView) main.findViewById(R.id.lvNitifications);

        // Row 0 is the page 1 row, stored last. Its VIEW starts MainActivity with rec_frag 1, and
        // the list then starts with the page 2 row.
        button(list, 0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("rec_frag", -1));
        AppHarness.waitUntil(() -> AppHarness.texts(list).startsWith("Your brag was settled\nVIEW\n"));

        button(list, 0).performClick();
        // The page 2 row opens MainActivity on rec_frag 2, and the friend request row moves to the
        // top.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("rec_frag", -1));
        AppHarness.waitUntil(() -> AppHarness.texts(list).startsWith("Tom sent you a friend request\nJOIN\n"));

        // The page 5 row is labelled JOIN, yet it starts FriendRequestActivity instead of joining
        // anything.
        button(list, 0).performClick();
        assertEquals(FriendRequestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppHarness.waitUntil(() -> AppHarness.texts(list).equals("Something else\nVIEW\n"));

        // The page 3 row starts nothing and stays put, so the table ends with one of the four rows
        // stored.
        button(list, 0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Something else\nVIEW\n", AppHarness.texts(list));
        assertEquals(1, NotificationDBAdapter.getNotificationDbAdapter(main).getAllNotifications().size());
    }

    /** MainActivity as a notification tap on an invite opens it: on the inbox. */
    private static MainActivity inbox() {
        // rec_frag 4 selects the inbox.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("rec_frag", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The wait needs both the list and at least one laid-out child, because button() reads
        // child views, which a ListView has only after layout.
        AppHarness.waitUntil(() -> main.findViewById(R.id.lvNitifications) != null
                && ((ListView) main.findViewById(R.id.lvNitifications)).getChildCount() > 0);
        return main;
    }

    private static View button(ListView list, int row) {
        // getChildAt counts the rows on screen, so index 0 is the top visible row.
        return list.getChildAt(row).findViewById(R.id.btnJoin);
    }

    /** A push as GcmIntentService stores it. */
    private static void stored(int page, String leagueOrContact, String message) {
        NotifiactionModel model = new NotifiactionModel();
        model.setPageIndex(page);
        model.setLeagueIdOrContactId(leagueOrContact);
        model.setMessage(message);
        // Written through the application context before the activity is built, so the inbox finds
        // these rows on its first load.
        NotificationDBAdapter.getNotificationDbAdapter(RuntimeEnvironment.getApplication()).addNotification(model);
    }

    private static String leaguesOf(String user) throws Exception {
        // getstatus "2" with j_user asks the server for that user's leagues. The array comes back
        // as text for a substring check.
        JSONArray data = post("getleague", new JSONObject().put("getstatus", "2").put("j_user", user)).getJSONArray("data");
        return data.toString();
    }
}
