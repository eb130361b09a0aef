package com.belrofen.employee.bragtrack;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.adapters.ChatRoomAdapter;
import com.belrofen.employee.builder.XmppHarness;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {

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
    public void twoMembersChatEachMessageShowsOnceOwnOrTheSenders() throws Exception {
        XmppHarness.register("901E");
        XmppHarness.register("902E");
        XmppHarness.signedIn("901", null);
        ChatRoomActivity chat = openChatOfLeague("1");
        assertEquals("Office Football League", ((TextView) chat.getSupportActionBar().getCustomView()
                .findViewById(R.id.title)).getText().toString());

        XMPPTCPConnection priya = XmppHarness.peer("902E");
        try {
            MultiUserChat room = MultiUserChatManager.getInstanceFor(priya)
                    .getMultiUserChat("1460000000001@conference.example.local");
            room.join("902E");
            String mine = "Rahul " + UUID.randomUUID(), hers = "Priya " + UUID.randomUUID();
            send(chat, mine);
            Message got = XmppHarness.nextMessage(room);
            assertEquals(mine, got.getBody());
            assertEquals("1460000000001@conference.example.local/901E", got.getFrom());
            // Her answer comes after the room's copy of mine, so once it shows, mine has come back too.
            room.sendMessage(hers);
            AppHarness.waitUntil(() -> rows(chat).contains("902E: " + hers));
            assertEquals(Arrays.asList("me: " + mine, "902E: " + hers), rows(chat));
        } finally {
            priya.disconnect();
        }
    }

    @Test
    public void facebookMembersOwnMessageShowsOnce() throws Exception {
        XmppHarness.register("100000000000905F");
        XmppHarness.register("904E");
        XmppHarness.signedIn("905", "100000000000905");
        ChatRoomActivity chat = openChatOfLeague("3");

        XMPPTCPConnection tom = XmppHarness.peer("904E");
        try {
            MultiUserChat room = MultiUserChatManager.getInstanceFor(tom)
                    .getMultiUserChat("1460000000003@conference.example.local");
            room.join("904E");
            String mine = "Maria " + UUID.randomUUID(), his = "Tom " + UUID.randomUUID();
            send(chat, mine);
            assertEquals("1460000000003@conference.example.local/100000000000905F", XmppHarness.nextMessage(room).getFrom());
            room.sendMessage(his);
            AppHarness.waitUntil(() -> rows(chat).contains("904E: " + his));
            assertEquals(Arrays.asList("me: " + mine, "904E: " + his), rows(chat));
        } finally {
            tom.disconnect();
        }
    }

    /** The league's details screen, then a tap on its name opens its chat. */
    private static ChatRoomActivity openChatOfLeague(String leagueId) {
        DetailViewActivity details = Robolectric.buildActivity(DetailViewActivity.class,
                new Intent().putExtra("leagueId", leagueId)).setup().get();
        // The screen sets its layout once the league has come.
        AppHarness.waitUntil(() -> details.findViewById(R.id.tvLeagueName) != null);
        details.findViewById(R.id.tvLeagueName).performClick();
        return AppHarness.next(details);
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
            View row = adapter.getView(i, null, list);
            TextView mine = (TextView) row.findViewById(R.id.myMessageTV);
            TextView other = (TextView) row.findViewById(R.id.otherMessageTV);
            rows.add(mine.getVisibility() == View.VISIBLE ? "me: " + mine.getText()
                    : adapter.getItem(i).getNickName() + ": " + other.getText());
        }
        return rows;
    }
}
