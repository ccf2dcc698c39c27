/*
 * Runs two local servers: an HTTP one that answers the auth POST, and a WebSocket one that plays
 * the remote debug console. Their addresses are provisioned into the program before the wizard is
 * passed. After Connect is tapped, every message the program sends over the socket lands in
 * fromClient, which the test polls in order: first the init, then the answer to a ping broadcast
 * after the reference number. authRequests and socketCookies keep what the two servers saw, for
 * the assertions on the Basic challenge and the session cookie.
 */
package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.app;
import static com.lanvino.voip.UserDriver.crashes;
import static com.lanvino.voip.UserDriver.passWizard;
import static com.lanvino.voip.UserDriver.startAtWizard;
import static com.lanvino.voip.UserDriver.tapId;
import static com.lanvino.voip.UserDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Remote debug (Help Desk Assistant) from Settings > Support service: the program authenticates
 * with a POST to the remote debug server (Basic challenge, then a JSESSIONID cookie), opens the
 * WebSocket with that cookie, sends init, shows the reference number the server gives, and answers
 * the server's ping. Both servers run here on 127.0.0.1, named by the program's remote debug
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDebugTest {
    private HttpServer auth;
    private WebSocketServer console;
    /**
     * One entry per auth request: its Authorization header, or "none" when it had none.
     */
    private final List<String> authRequests = new CopyOnWriteArrayList<>();
    /**
     * A blocking queue, so the test can wait for the program's next message with a timeout.
     */
    private final BlockingQueue<String> fromClient = new LinkedBlockingQueue<>();
    /**
     * The Cookie header of each WebSocket handshake the program makes.
     */
    private final List<String> socketCookies = new CopyOnWriteArrayList<>();

    @After
    public void stopServers() throws Exception {
        UserDriver.stopProvisioning();
        // The null checks cover a test that failed before startServers assigned the servers; the
        // console gets up to a second to close its connections.
        if (auth != null) auth.stop(0);
        if (console != null) console.stop(1000);
    }

    @Test
    public void supportServiceConnectsAndAnswersPing() throws Exception {
        // The servers start before provisioning because their ports go into the document.
        startServers();
        // the remote debug settings, as a provisioning answer gives them before the main screen
        startAtWizard();
        UserDriver.provision("<core_data_list>"
                + "<data name=\"RemoteDebugAuthUrl\" value=\"http://127.0.0.1:" + auth.getAddress().getPort() + "/auth\"/>"
                + "<data name=\"RemoteDebugUrl\" value=\"ws://127.0.0.1:" + console.getPort() + "/console\"/>"
                + "<data name=\"RemoteDebugAuthUser\" value=\"helpdesk\"/>"
                + "<data name=\"RemoteDebugAuthPassword\" value=\"s3cret\"/></core_data_list>", "sip", "Office", "localhost");
        passWizard();

        SettingsTest.openSettings();
        SettingsTest.assertOpens(app().getString(R.string.tSupportService), "HELP_DESK");
        assertTrue(texts().toString(), texts().contains(app().getString(R.string.tConnect)));
        tapId(R.id.more_hda_screen_connection_button);

        String init = fromClient.poll(20, TimeUnit.SECONDS);
        assertNotNull("no init from the program; auth requests " + authRequests, init);
        // Exactly two auth requests: the first without credentials, answered 401 with the Basic
        // challenge, and the second carrying the provisioned user and password in Basic form.
        assertEquals(List.of("none", "Basic " + Base64.getEncoder().encodeToString("helpdesk:s3cret".getBytes())), authRequests);
        // One socket, opened with the cookie the 200 answer set, without its Path attribute.
        assertEquals(List.of("JSESSIONID=hda-session-1"), socketCookies);
        assertEquals("init", new JSONObject(init).getString("content"));

        // broadcast goes to every open connection, which here is only the program's; refId 4711 is
        // the reference number the screen must then show.
        console.broadcast(request("init start", "4711"));
        console.broadcast(request("ping", null));
        // The next message after init must be the ping's answer, so the program must send nothing
        // in reply to init start.
        JSONObject pong = new JSONObject(fromClient.poll(20, TimeUnit.SECONDS));
        assertEquals("response", pong.getString("type"));
        assertEquals("ping", pong.getString("content"));
        UserDriver.waitFor("the reference number shown", () -> texts().stream().anyMatch(t -> t.contains("4711")));
        assertTrue(texts().toString(), texts().contains(app().getString(R.string.tDisconnect)));
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }

    private static String request(String content, String refId) throws Exception {
        // refId is added only when given: request("init start", "4711") carries it, while
        // request("ping", null) does not.
        JSONObject message = new JSONObject().put("type", "request").put("content", content).put("source", "remote_debug_server");
        return (refId == null ? message : message.put("refId", refId)).toString();
    }

    private void startServers() throws Exception {
        auth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        auth.createContext("/auth", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // The body is read in full before answering, though its content is not checked.
            exchange.getRequestBody().readAllBytes();
            authRequests.add(authorization == null ? "none" : authorization);
            if (!("Basic " + Base64.getEncoder().encodeToString("helpdesk:s3cret".getBytes(StandardCharsets.UTF_8))).equals(authorization)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"helpdesk\"");
                // A length of -1 sends no body; any request without exactly the expected header is
                // challenged.
                exchange.sendResponseHeaders(401, -1);
            } else {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=hda-session-1; Path=/");
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        auth.start();
        int port;
        // WebSocketServer takes its address up front, so a free port is found by opening a
        // ServerSocket on port 0 and closing it again.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        console = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
                socketCookies.add(handshake.getFieldValue("Cookie"));
            }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) {
                fromClient.add(message);
            }
            @Override public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace(System.out);
            }
            @Override public void onStart() { }
        };
        // Lets the console bind the port that the probe socket just closed.
        console.setReuseAddr(true);
        console.start();
    }
}
