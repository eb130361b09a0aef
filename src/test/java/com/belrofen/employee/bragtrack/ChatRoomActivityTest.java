package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.adapters.ChatRoomAdapter;
import com.belrofen.employee.builder.XmppHarness;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.stubs.xmpp.Prosody;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest extends XmppHarness {

    @Test
    public void twoMembersChatEachMessageShowsOnceOwnOrTheSenders() throws Exception {
        // Both chat users are registered before the screen opens; the signed-in user's chat
        // nickname is 901E, as chatWith checks.
        register("901E");
        register("902E");
        AppHarness.signedInAs("901", "Rahul");
        ChatRoomActivity chat = openChatOfLeague("1");
        assertEquals("Office Football League", ((TextView) chat.getSupportActionBar().getCustomView()
                .findViewById(R.id.title)).getText().toString());
        // The room address and the nickname under which the peer must receive the user's messages.
        chatWith(chat, "1460000000001@conference.example.local", "901E", "902E");
    }

    @Test
    public void facebookMembersOwnMessageShowsOnce() throws Exception {
        register("100000000000905F");
        register("904E");
        AppHarness.signedInAs("905", "Maria");
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());
        // With a Facebook sign-in the expected nickname is the registered 100000000000905F instead
        // of the user id's form.
        prefs.setBooleanValue("login_with_facebook", true);
        prefs.setStringValue("userFbId", "100000000000905");
        chatWith(openChatOfLeague("3"), "1460000000003@conference.example.local", "100000000000905F", "904E");
    }

    @Test
    public void whileTheServerIsSlowOrDownTheChatOpensAndAMessageIsNotShownAsSentThenItWorksOnceTheServerIsBack()
            throws Exception {
        AppHarness.signedInAs("906", "Ravi");
        // With the chat server stopped, a listener on its port accepts connections and never
        // answers, so a server that is up but silent can be tested.
        Prosody.stop();
        try (ServerSocket silent = new ServerSocket(5222, 50, InetAddress.getByName("127.0.0.1"))) {
            List<Socket> held = new CopyOnWriteArrayList<>();
            new Thread(() -> {
                try {
                    while (true) {
                        held.add(silent.accept()); // accepts and never answers
                    }
                } catch (IOException e) {
                    // closed
                }
            }).start();
            // Opening must return within 4 s even though Smack waits 5 s for an answer, so the
            // login cannot block the screen.
            long start = System.nanoTime();
            ChatRoomActivity chat = openChatOfLeague("1");
            // Smack waits 5 s for a server's answer; the screen does not.
            assertTrue(System.nanoTime() - start < 4_000_000_000L);
            // Sending before the room is joined shows the toast, adds no row and leaves the text
            // in the field to send again.
            send(chat, "Hello");
            assertEquals("Message not sent, please check your connection", ShadowToast.getTextOfLatestToast());
            assertEquals(Collections.emptyList(), rows(chat));
            assertEquals("Hello", ((EditText) chat.findViewById(R.id.msgET)).getText().toString());
            // Closing the listener and every held socket ends the hanging connection; the wait
            // then lasts until the screen holds a room.
            silent.close();
            for (Socket socket : held) {
                socket.close();
            }
            AppHarness.waitUntil(() -> room(chat) != null);
        }
        // With the server back and the user registered, a newly opened chat must join its room.
        Prosody.start();
        register("906E");
        ChatRoomActivity again = openChatOfLeague("1");
        AppHarness.waitUntil(() -> room(again) != null && room(again).isJoined());
    }

    /**
     * The other member joins the room from a client of the test's own; the user's message reaches them under the
     * user's nickname, and their answer shows after the user's own, each once.
     */
    private static void chatWith(ChatRoomActivity chat, String room, String nickname, String other) throws Exception {
        // The peer's connection is closed in finally, so a failed assertion does not leave it open
        // for the next test.
        XMPPTCPConnection connection = peer(other);
        try {
            MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(room);
            muc.join(other);
            AppHarness.waitUntil(() -> room(chat) != null && room(chat).isJoined());
            // Random texts, so a message left from another test or run cannot match.
            String mine = "Mine " + UUID.randomUUID(), theirs = "Theirs " + UUID.randomUUID();
            send(chat, mine);
            Message got = nextMessage(muc);
            assertEquals(mine, got.getBody());
            // The peer sees the message as sent from the room under the user's nickname.
            assertEquals(room + "/" + nickname, got.getFrom());
            // The answer comes after the room's copy of mine, so once it shows, mine has come back too.
            muc.sendMessage(theirs);
            AppHarness.waitUntil(() -> rows(chat).contains(other + ": " + theirs));
            // The exact list proves the user's message shows once, before the answer, and is not
            // echoed a second time.
            assertEquals(Arrays.asList("me: " + mine, other + ": " + theirs), rows(chat));
        } finally {
            connection.disconnect();
        }
    }

    /** The league's details screen, then a tap on its name opens its chat. */
    private static ChatRoomActivity openChatOfLeague(String leagueId) {
        // The details screen loads the league given by the leagueId extra.
        DetailViewActivity details = Robolectric.buildActivity(DetailViewActivity.class,
                new Intent().putExtra("leagueId", leagueId)).setup().get();
        // The screen sets its layout once the league has come.
        AppHarness.waitUntil(() -> details.findViewById(R.id.tvLeagueName) != null);
        // Tapping the league name starts the chat; next builds that started activity with its
        // intent.
        details.findViewById(R.id.tvLeagueName).performClick();
        return AppHarness.next(details);
    }

    /** The screen's room, once its background login has reached it. */
    private static MultiUserChat room(ChatRoomActivity chat) {
        try {
            // The field is private; reading it by reflection shows whether the background login
            // has reached the room yet.
            Field field = ChatRoomActivity.class.getDeclaredField("mMultiUserChat");
            field.setAccessible(true);
            return (MultiUserChat) field.get(chat);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void send(ChatRoomActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.msgET)).setText(text);
        chat.findViewById(R.id.sendIV).performClick();
    }

    /** The chat as shown: "me: text" for the user's own bubble, "<sender's nickname>: text" for another's. */
    private static List<String> rows(ChatRoomActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.chatRoomLV);
        ChatRoomAdapter adapter = (ChatRoomAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing no convertView builds a new row each time, so each row reflects only item i;
            // the visibility of the own-message view tells the two kinds apart.
            View row = adapter.getView(i, null, list);
            TextView mine = (TextView) row.findViewById(R.id.myMessageTV);
            TextView other = (TextView) row.findViewById(R.id.otherMessageTV);
            rows.add(mine.getVisibility() == View.VISIBLE ? "me: " + mine.getText()
                    : adapter.getItem(i).getNickName() + ": " + other.getText());
        }
        return rows;
    }
}
