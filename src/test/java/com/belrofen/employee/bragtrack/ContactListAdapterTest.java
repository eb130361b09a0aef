/*
 * Drives the friends and phone-book grid on the main screen, taps the action under one tile, and
 * checks the toast, the started intent, the grid's shown names and the server's state. Each test
 * signs a user in, opens the friend list and waits for the tile it needs, because tiles appear
 * only once the list has loaded. Users made with newUser and befriend exist on the server. The
 * fixed user 901 has Priya and Arjun as friends, as the assertions expect.
 */
package com.belrofen.employee.bragtrack;

import static com.belrofen.employee.AppHarness.befriend;
import static com.belrofen.employee.AppHarness.newUser;
import static com.belrofen.employee.AppHarness.post;
import static com.belrofen.employee.AppHarness.signedInAs;
import static com.belrofen.employee.bragtrack.FriendsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.belrofen.employee.AppHarness;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The actions under each tile of the friends and phone-book grid. */
@RunWith(RobolectricTestRunner.class)
public class ContactListAdapterTest {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    @Before
    public void setUp() throws Exception {
        // Empties friends and phone book first, so the exact-list assertions on shownNames see
        // only what the test itself sets up.
        noFriendsOrPhoneBookLeft();
    }

    @Test
    public void addFriendOnAFacebookFriendSendsThemAFriendRequest() throws Exception {
        // A nanoTime value gives a Facebook id that no earlier run has used, so the new Facebook
        // user does not clash with one made before.
        String fbId = String.valueOf(System.nanoTime());
        String omar = newFacebookUser("Omar", fbId);
        signedInAs(newUser("Nina"), "Nina");
        facebookFriend(fbId, "Omar");
        MainActivity main = openFriendList();
        AppHarness.waitUntil(() -> tile(grid(main), "Omar") != null);
        tile(grid(main), "Omar").findViewById(R.id.addFriendTV).performClick();
        AppHarness.waitUntil(() -> "Request Sent".equals(ShadowToast.getTextOfLatestToast()));
        // The request is checked on the server: Omar's pending requests must be exactly Nina's.
        assertEquals(Arrays.asList("Nina"), requestsOnServer(omar));
    }

    @Test
    public void removeOnAFriendEndsTheFriendship() throws Exception {
        String me = newUser("Nina");
        befriend(me, newUser("Pablo"));
        signedInAs(me, "Nina");
        MainActivity main = openFriendList();
        AppHarness.waitUntil(() -> tile(grid(main), "Pablo") != null);
        // On a friend's tile the location text view serves as the Remove button; on a phone-book
        // tile the same view reads Invite.
        TextView remove = (TextView) tile(grid(main), "Pablo").findViewById(R.id.contactLocationTV);
        assertEquals("Remove", remove.getText().toString());
        remove.performClick();
        Thread.sleep(1000); // the removal is done on the server; the screen has not yet run
        // The server has already dropped Pablo, yet the grid must still show him until the result
        // reaches the screen; only after the toast may the tile go.
        assertEquals(Arrays.asList("Pablo"), shownNames(grid(main)));
        AppHarness.waitUntil(() -> "Friend removed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.emptyList(), shownNames(grid(main)));
        assertEquals(Collections.emptyList(), friendsOnServer(me));
    }

    @Test
    public void inviteOnAPhoneBookContactSharesTheAppsLink() {
        signedInAs("901", "Rahul");
        phoneBook("Asha", "+91 98200 11111");
        MainActivity main = openFriendList();
        main.findViewById(R.id.ivContactList).performClick();
        AppHarness.waitUntil(() -> tile(grid(main), "Asha") != null);
        TextView invite = (TextView) tile(grid(main), "Asha").findViewById(R.id.contactLocationTV);
        assertEquals("Invite", invite.getText().toString());
        invite.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName() + "&hl=en",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFacebookFriendCannotBeRemoved() {
        signedInAs("901", "Rahul");
        facebookFriend("100000000000905", "Maria");
        MainActivity main = openFriendList();
        AppHarness.waitUntil(() -> tile(grid(main), "Maria") != null);
        tile(grid(main), "Maria").findViewById(R.id.contactLocationTV).performClick();
        assertEquals("you cant remove your facebook friend", ShadowToast.getTextOfLatestToast());
        // The refused removal leaves the list whole, with Maria after the two server friends user
        // 901 already has.
        assertEquals(Arrays.asList("Priya", "Arjun", "Maria"), shownNames(grid(main)));
    }

    @Test
    public void aRemoveTheServerRefusesKeepsTheFriend() throws Exception {
        String me = newUser("Nina"), pablo = newUser("Pablo");
        befriend(me, pablo);
        signedInAs(me, "Nina");
        MainActivity main = openFriendList();
        AppHarness.waitUntil(() -> tile(grid(main), "Pablo") != null);
        // Pablo ends the friendship from his side first, so Nina's later remove reaches a server
        // with no friendship left to remove.
        post("removefriend", new JSONObject().put("from_user", pablo).put("to_user", me));
        tile(grid(main), "Pablo").findViewById(R.id.contactLocationTV).performClick();
        letBackgroundWorkEnd();
        // No toast and Pablo still shown: a failed remove neither reports success nor changes the
        // grid.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Pablo"), shownNames(grid(main)));
    }

    @Test
    public void removeWithoutANetworkSaysSo() {
        signedInAs("901", "Rahul");
        MainActivity main = openFriendList();
        AppHarness.waitUntil(() -> tile(grid(main), "Priya") != null);
        // With no active network the click answers at once with a toast, so no wait is needed
        // before the assertion.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tile(grid(main), "Priya").findViewById(R.id.contactLocationTV).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Lets 1500 ms of wall-clock time pass through waitUntil rather than a bare sleep; the
     * deadline is fixed once, and the condition turns true on the first check after it.
     */
    private static void letBackgroundWorkEnd() {
        long until = System.currentTimeMillis() + 1500;
        AppHarness.waitUntil(() -> System.currentTimeMillis() > until);
    }
}
