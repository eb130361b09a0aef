/*
 * Runs a group chat screen: it joins the XMPP multi-user room named by the launching intent, lists
 * received and sent messages in a ListView, and sends typed text to that room. onCreate builds the
 * action bar and hands chatRoomList to the adapter, then initViews starts a background thread.
 * That thread logs in, joins the room with a nickname built from stored preferences, and registers
 * a message listener. Both the listener and the send button add ChatRoomInfo entries to
 * chatRoomList and refresh the adapter on the UI thread. The same nickname rule, a trailing F or E
 * or no suffix, is used by login, join, sending and reading senders.
 */
package com.belrofen.employee.bragtrack;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrofen.employee.adapters.ChatRoomAdapter;
import com.belrofen.employee.builder.XMPPConnectionBuilder;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.lazyloader.ImageLoader;
import com.belrofen.employee.pojo.ChatRoomInfo;
import com.belrofen.employee.prefstore.PrefStore;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.util.XmppStringUtils;

/**
 * Holds room state that is shared by the background join thread, the message listener and the send
 * button.
 */
public class ChatRoomActivity extends ActionBarActivity {

    private ListView chatRoomLV;
    private EditText msgET;
    private PrefStore prefStore;
    private String groupName;//room JID
    /**
     * Backing list for the adapter; it is changed only on the UI thread, by the listener through
     * runOnUiThread and by the send click.
     */
    private ArrayList<ChatRoomInfo> chatRoomList;
    /**
     * Null until the background thread assigns it, which is why the send path checks for null or
     * not joined before using it.
     */
    private MultiUserChat mMultiUserChat;
    /**
     * Set once the user sends; from then on, incoming messages whose sender matches this user are
     * not added again, because the send path already added a local copy.
     */
    private boolean recentlySetMsg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        getWindow().setBackgroundDrawableResource(R.drawable.chat_bg);

        // Both extras only feed the custom action bar.
        String customLeagueName = getIntent().getStringExtra("customLeagueName");
        String customLeagueIcon = getIntent().getStringExtra("customLeagueIcon");

        addActionBar(customLeagueName,
                customLeagueIcon);

        prefStore = new PrefStore(ChatRoomActivity.this);
        chatRoomList = new ArrayList<>();

        // Must be set before initViews, since the background thread reads it to look up the room.
        groupName = getIntent().getStringExtra("xmppGroupName");

        initViews();

        // The adapter gets the same list that later code adds to and then notifies, so new rows
        // appear without building a new adapter.
        ChatRoomAdapter chatRoomAdapter = new ChatRoomAdapter(chatRoomList, ChatRoomActivity.this);
        chatRoomLV.setAdapter(chatRoomAdapter);


    }

    /**
     * Drops the one suffix letter from a nickname, e.g. 12345F becomes 12345; an empty string is
     * returned unchanged.
     */
    public String removeLastCharacter(String str) {
        String result = str;
        if (str.length() > 0) {
            result = str.substring(0, str.length() - 1);
        }
        return result;
    }

    private void initViews() {
        chatRoomLV = (ListView) findViewById(R.id.chatRoomLV);
        msgET = (EditText) findViewById(R.id.msgET);
        ImageView sendIV = (ImageView) findViewById(R.id.sendIV);

        // Login and the room's join talk to the server, so they run off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // run() is called directly on this thread rather than starting another, so login
                // finishes before the join below begins.
                new LoginThread().run();

                MultiUserChatManager mMultiUserChatManager = MultiUserChatManager.getInstanceFor(XMPPConnectionBuilder.getXMPPConnection());
                mMultiUserChat = mMultiUserChatManager.getMultiUserChat(groupName);

                String theNickName;
                // Nickname rule: a user_id above 277 takes the stored Facebook id plus F, or the
                // user_id plus E, depending on the login flag; any other id uses the bare Facebook
                // id. For example, user_id 300 without a Facebook login joins as 300E.
                if (Integer.parseInt(prefStore.getStringValue("user_id", "")) > 277) {
                    if (prefStore.getBooleanValue("login_with_facebook", false)) {
                        theNickName = prefStore.getStringValue("userFbId", " ") + "F";
                    } else {
                        theNickName = prefStore.getStringValue("user_id", " ") + "E";
                    }
                } else {
                    theNickName = prefStore.getStringValue("userFbId", " ");
                }

                // Join failures are only printed; execution goes on, so isJoined logs the outcome
                // and the listener is still added.
                try {
                    mMultiUserChat.join(theNickName);
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }

                boolean isJoined = mMultiUserChat.isJoined();
                Log.v("isJoined", isJoined + "");


                // This listener is fired whenever a new message is received in Chat Room
                mMultiUserChat.addMessageListener(new MessageListener() {
                    @Override
                    public void processMessage(final Message message) {
                        // The listener is called off the UI thread, so list and view changes are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A message without a body adds no entry, but the list is still
                                // refreshed and scrolled.
                                if (message.getBody() != null) {
                                    // The resource part of the room address is the sender's
                                    // nickname, and its suffix decides which stored id it is
                                    // compared with.
                                    String theFrom = XmppStringUtils.parseResource(message.getFrom());
                                    // E.g. 555F is compared as 555 against the stored Facebook id;
                                    // a mismatch is another user, and a match is this user, added
                                    // only if nothing has been sent yet.
                                    if (theFrom.endsWith("F")) {
                                        if (!removeLastCharacter(theFrom).equalsIgnoreCase(prefStore.getStringValue("userFbId", ""))) {
                                            setChatModelInCollection(false, message);
                                        } else if (!recentlySetMsg) {
                                            setChatModelInCollection(true, message);
                                        }
                                    } else if (theFrom.endsWith("E")) {
                                        if (!removeLastCharacter(theFrom).equalsIgnoreCase(prefStore.getStringValue("user_id", ""))) {
                                            setChatModelInCollection(false, message);
                                        } else if (!recentlySetMsg) {
                                            setChatModelInCollection(true, message);
                                        }
                                    } else {
                                        // A nickname with no suffix is compared whole against the
                                        // stored Facebook id.
                                        if (!theFrom.equalsIgnoreCase(prefStore.getStringValue("userFbId", ""))) {
                                            setChatModelInCollection(false, message);
                                        } else if (!recentlySetMsg) {
                                            setChatModelInCollection(true, message);
                                        }
                                    }

                                }
                                // Update Adapter and Send Positioning to Last Row.

                                ((BaseAdapter) chatRoomLV.getAdapter()).notifyDataSetChanged();
                                chatRoomLV.setSelection(chatRoomList.size()-1);
                            }
                        });

                    }
                });
            }
        }).start();

        sendIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgToSend = msgET.getText().toString();
                // Empty input does nothing.
                if (msgToSend.length() > 0) {
                    // From here on, the listener skips this user's echoed messages, because each
                    // send adds its own local row.
                    recentlySetMsg = true;
                    msgET.setText("");

                    // The message is shown at once as the user's own, before sending is tried, so
                    // a failure has to remove it again.
                    ChatRoomInfo cI = new ChatRoomInfo();
                    String userIdOrFbId;
                    String picUrlToSet;
                    // Picture source: the Graph picture for a Facebook login, otherwise a PNG
                    // named after the user id on the app server.
                    if (prefStore.getBooleanValue("login_with_facebook", false)) {
                        userIdOrFbId = prefStore.getStringValue("userFbId", " ");
                        picUrlToSet = "https://graph.facebook.com/" + userIdOrFbId + "/picture?type=large";
                    } else {
                        userIdOrFbId = prefStore.getStringValue("user_id", " ");
                        picUrlToSet = "http://www.appserver.example/admin/assets/uploaded_file/profile_pic/" + userIdOrFbId + ".png";
                    }

                    cI.setSenderImageUrl(picUrlToSet);
                    cI.setChatMsg(msgToSend);
                    cI.setNickName(userIdOrFbId);
                    cI.setIsItMe(true);
                    chatRoomList.add(cI);

                    ((BaseAdapter) chatRoomLV.getAdapter()).notifyDataSetChanged();

                    // Builds the sender address from the nickname and appends the fixed domain;
                    // user_id 300 without a Facebook login gives 300E at that domain.
                    String theStringTeSend;
                    if (Integer.parseInt(prefStore.getStringValue("user_id", " ")) < 277) {
                        theStringTeSend = prefStore.getStringValue("userFbId", "");
                    } else {
                        if (prefStore.getBooleanValue("login_with_facebook", false)) {
                            theStringTeSend = prefStore.getStringValue("userFbId", "") + "F";
                        } else {
                            theStringTeSend = prefStore.getStringValue("user_id", "") + "E";
                        }
                    }

                    theStringTeSend += "@example.local";
                    // Addressed to the room as a groupchat message.
                    Message msg = new Message(groupName,
                            Message.Type.groupchat);

                    msg.setBody(msgToSend);
                    msg.setFrom(theStringTeSend);

                    try {
                        // Not being joined is treated as a lost connection, so it takes the same
                        // recovery path.
                        if (mMultiUserChat == null || !mMultiUserChat.isJoined()) {
                            throw new SmackException.NotConnectedException();
                        }
                        mMultiUserChat.sendMessage(msg);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                        // Not delivered: take it back out of the chat and give the text back to send again.
                        chatRoomList.remove(cI);
                        ((BaseAdapter) chatRoomLV.getAdapter()).notifyDataSetChanged();
                        msgET.setText(msgToSend);
                        Toast.makeText(ChatRoomActivity.this, "Message not sent, please check your connection", Toast.LENGTH_LONG).show();
                    }

                    // Runs whether or not the send worked and scrolls to the last row.
                    chatRoomLV.setSelection(chatRoomList.size()-1);
                }
            }
        });


    }

    /**
     * Turns a received message into a list entry, and whichUserModel marks it as this user's own.
     * Callers run it on the UI thread and refresh the adapter afterwards.
     */
    private void setChatModelInCollection(boolean whichUserModel, Message message) {
        XmppStringUtils.parseBareAddress(message.getFrom());
        String msgRecieved = message.getBody();
        String theFrom = XmppStringUtils.parseResource(message.getFrom());
        Log.i("ChatOn", "Text Recieved " + msgRecieved + " from " + theFrom);

        ChatRoomInfo cI = new ChatRoomInfo();
        String picUrlToSet;
        // The suffix picks the picture source: F and bare ids use the Graph picture, E uses the
        // app server PNG. The suffix is stripped for the URL but kept in the nickname shown.
        if (theFrom.endsWith("F")) {
            picUrlToSet = "https://graph.facebook.com/" + removeLastCharacter(theFrom) + "/picture?type=large";
        } else if (theFrom.endsWith("E")) {
            picUrlToSet = "http://www.appserver.example/admin/assets/uploaded_file/profile_pic/" + removeLastCharacter(theFrom) + ".png";
        } else {
            picUrlToSet = "https://graph.facebook.com/" + theFrom + "/picture?type=large";
        }

        cI.setSenderImageUrl(picUrlToSet);
        cI.setIsItMe(whichUserModel);
        cI.setNickName(theFrom);
        cI.setChatMsg(msgRecieved);
        chatRoomList.add(cI);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_room, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * Replaces the plain title with a custom view holding a circular group icon loaded from
     * imageUrl and the league name.
     */
    private void addActionBar(String nameToSet, String imageUrl) {
        ActionBar actionbar = getSupportActionBar();
        assert actionbar != null;
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
        ImageLoader imageLoader = new ImageLoader(this);
        imageLoader.DisplayCircleImage(imageUrl, (ImageView) v.findViewById(R.id.groupIV), null, false);
        ((TextView) v.findViewById(R.id.title)).setText(nameToSet);
        actionbar.setCustomView(v);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.new_bg)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            // Up closes this screen, and the superclass handler is still called after it.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the shared XMPP connection in, using the same nickname rule as the join and a fixed
     * password constant. Errors are only printed, so the caller still goes on to the join.
     */
    private class LoginThread implements Runnable {
        @Override
        public void run() {
            try {
                String nickName;
                if (Integer.parseInt(prefStore.getStringValue("user_id", "")) > 277) {
                    if (prefStore.getBooleanValue("login_with_facebook", false)) {
                        nickName = prefStore.getStringValue("userFbId", " ") + "F";
                    } else {
                        nickName = prefStore.getStringValue("user_id", " ") + "E";
                    }
                } else {
                    nickName = prefStore.getStringValue("userFbId", " ");
                }
                XMPPConnectionBuilder.getXMPPConnection().login(nickName, Constants.XMPP_PASSWORD);
            } catch (XMPPException e) {
                e.printStackTrace();
            } catch (SmackException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
