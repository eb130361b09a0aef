/*
 * Keeps one process-wide XMPP connection over TCP to a fixed service, creating and connecting it
 * on demand. getXMPPConnection rebuilds it whenever the stored connection is missing or not
 * connected. The private constructor exists only to fill the static field.
 */
package com.belrofen.employee.builder;

import java.io.IOException;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public class XMPPConnectionBuilder {



    /**
     * Can be overridden with a JVM system property; otherwise the built-in default is used.
     */
    public static final String HOST = System.getProperty("bragtrack.xmpp.host", "192.168.1.132");
    public static final int PORT = 5222;
    public static final String SERVICE = "example.local";


    private static AbstractXMPPConnection connection=null;

    /**
     * Connect failures are only printed, but connection is already assigned by then. Callers
     * therefore receive an unconnected object, and the next call tries again. TLS is required, and
     * the 7000 ms reply timeout is set only after a successful connect.
     */
    private XMPPConnectionBuilder(){

        XMPPTCPConnectionConfiguration.Builder connConfig = XMPPTCPConnectionConfiguration.builder();
        connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        connConfig.setServiceName(SERVICE);
        connConfig.setHost(HOST);
        connConfig.setPort(PORT);
        connConfig.setDebuggerEnabled(true);

        connection = new XMPPTCPConnection(connConfig.build());
        try {
            connection.connect();
            connection.setPacketReplyTimeout(7000);
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }


    }

    public static AbstractXMPPConnection getXMPPConnection(){
        if (connection==null || !connection.isConnected()){
            new XMPPConnectionBuilder();
        }
        return connection;
    }
}
