package com.belrofen.employee.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.prefstore.PrefStore;
import com.belrofen.employee.stubs.xmpp.Prosody;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * What the chat tests share: prosody started for them with the app pointed at it, the app's one XMPP connection
 * (XMPPConnectionBuilder's static field) read and dropped between tests, peers (Smack clients of the test's own),
 * fresh users on the REST stand-in, and the prefs of a signed-in user.
 */
public final class XmppHarness {

    static {
        // Read once, when XMPPConnectionBuilder is first loaded in the Robolectric sandbox.
        System.setProperty("bragtrack.xmpp.host", "127.0.0.1");
    }

    private XmppHarness() {
    }

    public static void start() throws Exception {
        AppHarness.server();
        Prosody.start();
        assertEquals("XMPPConnectionBuilder was loaded before bragtrack.xmpp.host was set (run the tests with"
                + " -Dbragtrack.xmpp.host=127.0.0.1)", "127.0.0.1", XMPPConnectionBuilder.HOST);
        dropAppConnection();
    }

    public static void stop() throws Exception {
        dropAppConnection();
        Prosody.stop();
    }

    /** The app's connection, or null while no screen has asked for one (read without making one). */
    public static AbstractXMPPConnection appConnection() throws Exception {
        return (AbstractXMPPConnection) connectionField().get(null);
    }

    /** Disconnects the app's connection and forgets it, so that the next screen connects afresh for its user. */
    public static void dropAppConnection() throws Exception {
        AbstractXMPPConnection connection = appConnection();
        if (connection != null) {
            connection.disconnect();
        }
        connectionField().set(null, null);
    }

    private static Field connectionField() throws Exception {
        Field field = XMPPConnectionBuilder.class.getDeclaredField("connection");
        field.setAccessible(true);
        return field;
    }

    /** Gives user an account on prosody with the app's password. */
    public static void register(String user) throws Exception {
        assertTrue(Prosody.register(user, Constants.XMPP_PASSWORD));
    }

    /** A Smack client of the test's own, logged in as user (resource "peer"); the caller disconnects it. */
    public static XMPPTCPConnection peer(String user) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setServiceName(Prosody.DOMAIN).setHost("127.0.0.1").setPort(5222).build());
        connection.connect();
        try {
            connection.login(user, Constants.XMPP_PASSWORD, "peer");
        } catch (Exception e) {
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    public static boolean canLogIn(String user) {
        try {
            peer(user).disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The next message with a body that room sends the peer (subjects have none). */
    public static Message nextMessage(MultiUserChat room) throws Exception {
        Message message;
        do {
            message = room.nextMessage(10000);
        } while (message != null && message.getBody() == null);
        if (message == null) {
            throw new AssertionError("no message in " + room.getRoom());
        }
        return message;
    }

    /** Signs up a new user on the REST stand-in (not on prosody); returns {id, email, password}. */
    public static String[] newUser(String name) throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        JSONObject reply = post("singup", new JSONObject().put("user_name", name).put("email_id", email)
                .put("password", "secret1").put("u_country", "India"));
        return new String[]{reply.getJSONArray("data").getJSONObject(0).getString("id"), email, "secret1"};
    }

    /** POSTs json to the REST stand-in's endpoint, as the app's JsonParser does. */
    public static JSONObject post(String endpoint, JSONObject json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(AppHarness.server().url()
                + "/admin/gamerestapinew/index.php/users/" + endpoint).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Writes the prefs a sign-in writes: by email when fbId is null, else by Facebook. */
    public static void signedIn(String id, String fbId) {
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());
        prefs.setStringValue("user_id", id);
        prefs.setStringValue("user_name", "User " + id);
        prefs.setStringValue("user_email_id", id + "@example.com");
        prefs.setStringValue("user_address", "India");
        prefs.setBooleanValue("login_with_facebook", fbId != null);
        if (fbId != null) {
            prefs.setStringValue("userFbId", fbId);
        }
        prefs.setStringValue("USER_LOGIN_ID", id);
        prefs.setBooleanValue("USER_LOGGED_IN", true);
    }
}
