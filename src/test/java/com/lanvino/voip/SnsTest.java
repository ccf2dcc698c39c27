/*
 * Runs a WebSocket server on a free local port and names it in the provisioning document, then
 * checks that the program's first message is a subscription carrying the group and the user. The
 * server's callbacks run on its own threads and share the received and clients lists with the test
 * thread, hence the copy-on-write lists. The test sends two PROV notifications to every connected
 * client. A malformed one must leave the login count at one, while a refresh must lead to a second
 * login and the LoggedIn state.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.modules.BriaGraph;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Stretto notification service over WebSocket, as a provisioning document turns it on: the
 * program connects to the notification server it names and subscribes with its group; the server's
 * "refresh" command makes it log in to the provisioning server again; a malformed command changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsTest {
    /**
     * Every text frame from any client in arrival order, plus one entry for each server error, so
     * an error also makes the list non-empty.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<WebSocket> clients = new CopyOnWriteArrayList<>();
    /**
     * Released by onStart once the server is listening. The port is read only after that.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    private final WebSocketServer notificationServer = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
        @Override
        public void onOpen(WebSocket client, ClientHandshake handshake) {
            clients.add(client);
        }

        @Override
        public void onClose(WebSocket client, int code, String reason, boolean remote) {
            // A closed connection is removed so later commands go only to open clients.
            clients.remove(client);
        }

        @Override
        public void onMessage(WebSocket client, String message) {
            received.add(message);
        }

        @Override
        public void onError(WebSocket client, Exception e) {
            received.add("error " + e);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    };

    @After
    public void stopServers() throws Exception {
        notificationServer.stop();
        UserDriver.stopProvisioning();
    }

    /** The server's notification of a provisioning command to the connected program. */
    private void sendProvisioningCommand(String data) throws Exception {
        // The command travels as a string inside eventData, so the receiver parses it a second
        // time; that is how a malformed command arrives inside a well-formed notification.
        String notification = new JSONObject().put("eventType", "PROV").put("eventDate", System.currentTimeMillis())
                .put("eventData", data).toString();
        // Sent to each connected client. With none connected, nothing is sent and no error is
        // raised.
        for (WebSocket client : clients) client.send(notification);
    }

    @Test
    public void refreshCommandLogsInAgain() throws Exception {
        notificationServer.start();
        assertTrue(started.await(30, TimeUnit.SECONDS));
        UserDriver.start();
        List<String> logins = new CopyOnWriteArrayList<>();
        UserDriver.provision("alice", UserDriver.serveProvisioning("<core_data_list>"
                        + "<data name=\"FeatureStrettoNotificationService\" value=\"true\"/>"
                        + "<data name=\"StrettoNotificationServiceEnabled\" value=\"true\"/>"
                        + "<data name=\"SnsGroup\" value=\"office\"/>"
                        + "<data name=\"SnsWebSocketUrl\" value=\"ws://127.0.0.1:" + notificationServer.getPort() + "/sns\"/>"
                        + "</core_data_list>",
                "sip", "Office", "sip.example.com", logins), logins);
        // Both a connection and a first message are needed before the subscription can be read.
        UserDriver.waitFor("the subscription", () -> !clients.isEmpty() && !received.isEmpty());
        JSONObject subscription = new JSONObject(received.get(0));
        assertEquals("SUBSCRIBE", subscription.getString("cmd"));
        assertEquals("office", subscription.getString("group"));
        assertEquals("alice", subscription.getString("userName"));

        // Unterminated JSON. The test waits until the handler's error appears in Robolectric's
        // captured log for that tag.
        sendProvisioningCommand("{cmd: ");
        UserDriver.waitFor("the malformed command read", () -> ShadowLog.getLogsForTag("SnsCommandHandler").stream()
                .anyMatch(log -> log.msg.contains("Got an error.")));
        UserDriver.idle();
        // Still one login, so the malformed command caused no new login.
        assertEquals(1, logins.size());

        sendProvisioningCommand("{\"cmd\": \"refresh\"}");
        // A second login request alone is not enough; the provisioning state must also be LoggedIn
        // again.
        UserDriver.waitFor("the login again", () -> logins.size() == 2
                && BriaGraph.INSTANCE.getProvisioning().getLoginState() == EProvisioningState.LoggedIn);
        assertTrue(logins.get(1), logins.get(1).contains("alice"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
