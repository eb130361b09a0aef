package com.belrofen.employee.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.bragtrack.CreateCustomLeagueActivity;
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
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** The app's one connection at work: the live fixtures log in and send presence (job 2); a new league gets its room (job 3). */
@RunWith(RobolectricTestRunner.class)
public class XMPPConnectionBuilderTest {

    @BeforeClass
    public static void startChatServer() throws Exception {
        XmppHarness.start();
    }

    @AfterClass
    public static void stopChatServer() throws Exception {
        XmppHarness.stop();
    }

    @After
    public void dropConnection() throws Exception {
        XmppHarness.dropAppConnection();
    }

    @Test
    public void liveFixturesLogInAndSendPresence() throws Exception {
        String user = signedInNewUser("Asha") + "E";
        // The user's other client sees the presence of each of the user's resources.
        XMPPTCPConnection otherClient = XmppHarness.peer(user);
        List<Presence> seen = new CopyOnWriteArrayList<>();
        otherClient.addAsyncStanzaListener(stanza -> seen.add((Presence) stanza), StanzaTypeFilter.PRESENCE);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            AppHarness.waitUntil(() -> seen.stream().anyMatch(p -> "I am not busy".equals(p.getStatus())));
            Presence presence = seen.stream().filter(p -> "I am not busy".equals(p.getStatus())).findFirst().get();
            assertEquals(Presence.Type.available, presence.getType());
            assertEquals(42, presence.getPriority());
            assertEquals(XmppHarness.appConnection().getUser(), presence.getFrom());
        } finally {
            otherClient.disconnect();
        }
    }

    @Test
    public void creatingALeagueCreatesConfiguresAndJoinsItsRoom() throws Exception {
        String id = signedInNewUser("Vikram");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The live fixtures log the user in; the league screen then uses that connection.
        AppHarness.waitUntil(() -> authenticated());
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3); // My leagues
        AppHarness.waitUntil(() -> main.findViewById(R.id.createLeagueIV) != null);
        main.findViewById(R.id.createLeagueIV).performClick();
        CreateCustomLeagueActivity create = AppHarness.next(main);

        create.findViewById(R.id.friend_selectionRL).performClick();
        Contact friend = new Contact();
        friend.setContactId(XmppHarness.newUser("Meera")[0]);
        friend.setFriend(true);
        ArrayList<Contact> friends = new ArrayList<>();
        friends.add(friend);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("friend_list", friends));
        pickPicture(create);
        String name = "Chat League " + System.nanoTime();
        ((EditText) create.findViewById(R.id.etName)).setText(name);
        ((EditText) create.findViewById(R.id.etDisc)).setText("Talk it over");
        create.findViewById(R.id.btnNext).performClick();
        AppHarness.waitUntil(create::isFinishing);

        String room = XmppHarness.post("getleague", new JSONObject().put("getstatus", "2")
                .put("j_user", id).put("league_name", name))
                .getJSONArray("data").getJSONObject(0).getString("xmpp_group");
        XMPPTCPConnection peer = XmppHarness.peer(id + "E");
        try {
            DiscoverInfo info = ServiceDiscoveryManager.getInstanceFor(peer).discoverInfo(room);
            assertTrue(info.containsFeature("muc_public"));
            assertTrue(info.containsFeature("muc_persistent"));
            assertEquals(1, MultiUserChatManager.getInstanceFor(peer).getRoomInfo(room).getOccupantsCount());
        } finally {
            peer.disconnect();
        }
    }

    /** Picks a picture from the gallery: the camera's photo under a file: address fails in Robolectric. */
    private static void pickPicture(CreateCustomLeagueActivity create) throws Exception {
        File png = File.createTempFile("league", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://pictures.test/1");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{png.getPath()}});
        shadowOf(create.getContentResolver()).setCursor(picked, cursor);
        create.findViewById(R.id.ivCameraIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryIV).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
    }

    /** A new user, signed in by email and registered on prosody as "<id>E"; returns the id. */
    private static String signedInNewUser(String name) throws Exception {
        String id = XmppHarness.newUser(name)[0];
        XmppHarness.register(id + "E");
        XmppHarness.signedIn(id, null);
        return id;
    }

    private static boolean authenticated() {
        try {
            return XmppHarness.appConnection() != null && XmppHarness.appConnection().isAuthenticated();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
