/*
 * Tests the friend request screen. Accepting a pending request makes the two users friends in both
 * friend lists, and a user with no requests sees a message in place of the list. setUp clears
 * friends, phone book and database left by earlier tests through FriendsSteps. Requests are made
 * with direct posts, and the test signs in as each user in turn to open their friend list.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.AppHarness.newUser;
import static com.belrofen.employee.AppHarness.post;
import static com.belrofen.employee.AppHarness.signedInAs;
import static com.belrofen.employee.bragtrack.FriendsSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.employee.AppHarness;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestActivityTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Before
    public void setUp() throws Exception {
        // Clears cached Facebook friends, Constants.contactList and the database; without this,
        // contacts left by an earlier test could show in the grid and break the exact name lists
        // checked below.
        noFriendsOrPhoneBookLeft();
    }

    @Test
    public void acceptingARequestMakesBothFriends() throws Exception {
        String nina = newUser("Nina"), omar = newUser("Omar");
        // Nina's request to Omar goes straight to the server, so Omar's screen has exactly one row
        // to show.
        post("sendrequest", new JSONObject().put("from_user", nina).put("to_user", omar).put("req_type", "add_friend"));
        signedInAs(omar, "Omar");
        FriendRequestActivity requests = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        ListView list = (ListView) requests.findViewById(R.id.requestLV);
        // Polling the child count waits for the requests to load and the row to be laid out.
        AppHarness.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Nina", ((TextView) list.getChildAt(0).findViewById(R.id.senderTV)).getText().toString());
        // Accept is the acceptTV inside the row, not a click on the list item, and the toast marks
        // the server's answer.
        list.getChildAt(0).findViewById(R.id.acceptTV).performClick();
        AppHarness.waitUntil(() -> "Request Accepted".equals(ShadowToast.getTextOfLatestToast()));

        // openFriendList opens home on My Brags and picks the drawer entry; the grid is then
        // polled until it names Omar's friends.
        MainActivity omarsFriends = openFriendList();
        AppHarness.waitUntil(() -> shownNames(grid(omarsFriends)).equals(Arrays.asList("Nina")));
        // Switching to Nina checks that the friendship holds from both sides, not only for the one
        // who accepted.
        signedInAs(nina, "Nina");
        MainActivity ninasFriends = openFriendList();
        AppHarness.waitUntil(() -> shownNames(grid(ninasFriends)).equals(Arrays.asList("Omar")));
    }

    @Test
    public void withNoRequestsTheScreenSaysSo() throws Exception {
        signedInAs(newUser("Nina"), "Nina");
        FriendRequestActivity requests = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        TextView none = (TextView) requests.findViewById(R.id.noRequestTV);
        // The message becomes visible once the empty answer arrives, and the list is gone in its
        // place.
        AppHarness.waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No friend requests", none.getText().toString());
        assertEquals(View.GONE, requests.findViewById(R.id.requestLV).getVisibility());
    }
}
