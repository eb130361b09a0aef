package com.belrofen.employee.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrofen.employee.AppHarness;
import com.belrofen.employee.constant.Constants;
import com.belrofen.employee.stubs.xmpp.Prosody;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;

/**
 * What the chat tests share, as their superclass: prosody started for each test class with the app pointed at it,
 * the app's one XMPP connection (XMPPConnectionBuilder's static field) read and dropped after each test, and peers
 * (Smack clients of the test's own).
 */
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's own TLS, which takes the stand-in's trust store
public abstract class XmppHarness {

    @Rule
    public final TestRule loads = AppHarness.loadsEndInTheirTest();

    static {
        // Read once, when XMPPConnectionBuilder is first loaded in the Robolectric sandbox.
        System.setProperty("bragtrack.xmpp.host", "127.0.0.1");
    }

    @BeforeClass
    public static void startChatServer() throws Exception {
        AppHarness.server();
        Prosody.start();
        System.setProperty("javax.net.ssl.trustStore", Prosody.TRUST_STORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        assertEquals("XMPPConnectionBuilder was loaded before bragtrack.xmpp.host was set (run the tests with"
                + " -Dbragtrack.xmpp.host=127.0.0.1)", "127.0.0.1", XMPPConnectionBuilder.HOST);
        dropAppConnection();
    }

    @AfterClass
    public static void stopChatServer() throws Exception {
        dropAppConnection();
        Prosody.stop();
    }

    @After
    public void dropConnection() throws Exception {
        dropAppConnection();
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
}
