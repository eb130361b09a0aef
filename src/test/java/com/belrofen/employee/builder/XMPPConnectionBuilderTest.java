/*
 * Runs the app against prosody through XmppHarness and watches it from Smack clients of the test's
 * own. Each test makes a signed-in user whose chat account is the user id with "E" added, builds
 * MainActivity, and waits on the app's connection. The first test checks, from a second client of
 * the same account, the presence the app sends; the second creates a league through the screens
 * and asks prosody about the room the server stored for it. Peers are disconnected in finally
 * blocks, because the harness drops only the app's connection.
 */
package com.belrofen.employee.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.bragtrack.CreateCustomLeagueActivity;
import com.belrofen.employee.bragtrack.LeagueSteps;
import com.belrofen.employee.bragtrack.MainActivity;
import com.belrofen.employee.bragtrack.R;
import com.belrofen.employee.pojo.Contact;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's one connection at work: the live fixtures log in and send presence (job 2); a new league gets its room (job 3). */
@RunWith(RobolectricTestRunner.class)
public class XMPPConnectionBuilderTest extends XmppHarness {

    @Test
    public void liveFixturesLogInAndSendPresence() throws Exception {
        // The peer logs in to the same account under resource "peer", so presence from the app's
        // resource reaches it.
        String user = signedInChatUser("Asha") + "E";
        // The user's other client sees the presence of each of the user's resources.
        XMPPTCPConnection otherClient = peer(user);
        // A copy-on-write list, because Smack's listener thread adds while the test thread streams
        // over it.
        List<Presence> seen = new CopyOnWriteArrayList<>();
        otherClient.addAsyncStanzaListener(stanza -> seen.add((Presence) stanza), StanzaTypeFilter.PRESENCE);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Other presence stanzas may arrive too; only the one with this status is checked.
            AppHarness.waitUntil(() -> seen.stream().anyMatch(p -> "I am not busy".equals(p.getStatus())));
            Presence presence = seen.stream().filter(p -> "I am not busy".equals(p.getStatus())).findFirst().get();
            assertEquals(Presence.Type.available, presence.getType());
            assertEquals(42, presence.getPriority());
            // The sender must be the app connection's full address, tying the stanza to the app,
            // and the link must have negotiated TLS.
            assertEquals(appConnection().getUser(), presence.getFrom());
            assertTrue(appConnection().isSecureConnection());
        } finally {
            otherClient.disconnect();
        }
    }

    @Test
    public void creatingALeagueCreatesConfiguresAndJoinsItsRoom() throws Exception {
        String id = signedInChatUser("Vikram");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The live fixtures log the user in; the league screen then uses that connection.
        AppHarness.waitUntil(() -> authenticated());
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3); // My leagues
        // The create button exists only once the My leagues view has loaded.
        AppHarness.waitUntil(() -> main.findViewById(R.id.createLeagueIV) != null);
        main.findViewById(R.id.createLeagueIV).performClick();
        CreateCustomLeagueActivity create = AppHarness.next(main);

        create.findViewById(R.id.friend_selectionRL).performClick();
        Contact friend = new Contact();
        friend.setContactId(AppHarness.newUser("Meera"));
        friend.setFriend(true);
        ArrayList<Contact> friends = new ArrayList<>();
        friends.add(friend);
        // The friend picker's result is fed back directly: one new user, marked as a friend, in
        // "friend_list".
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("friend_list", friends));
        LeagueSteps.pickPicture(create, 16, 16);
        String name = "Chat League " + System.nanoTime();
        ((EditText) create.findViewById(R.id.etName)).setText(name);
        ((EditText) create.findViewById(R.id.etDisc)).setText("Talk it over");
        create.findViewById(R.id.btnNext).performClick();
        // Finishing is taken as the league being saved; its room name is then read back from the
        // server.
        AppHarness.waitUntil(create::isFinishing);

        String room = AppHarness.post("getleague", new JSONObject().put("getstatus", "2")
                .put("j_user", id).put("league_name", name))
                .getJSONArray("data").getJSONObject(0).getString("xmpp_group");
        // The room must be public, persistent, and have exactly one occupant, which shows the app
        // both configured and joined it.
        XMPPTCPConnection peer = peer(id + "E");
        try {
            DiscoverInfo info = ServiceDiscoveryManager.getInstanceFor(peer).discoverInfo(room);
            assertTrue(info.containsFeature("muc_public"));
            assertTrue(info.containsFeature("muc_persistent"));
            assertEquals(1, MultiUserChatManager.getInstanceFor(peer).getRoomInfo(room).getOccupantsCount());
        } finally {
            peer.disconnect();
        }
    }

    /** A new user, signed in by email and registered on prosody as "<id>E"; returns the id. */
    private static String signedInChatUser(String name) throws Exception {
        String id = AppHarness.signedInNewUser(name);
        register(id + "E");
        return id;
    }

    /**
     * Wraps the checked exception from the reflective read in an AssertionError, so the lambda in
     * waitUntil can call this and a read failure ends the test.
     */
    private static boolean authenticated() {
        try {
            return appConnection() != null && appConnection().isAuthenticated();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
