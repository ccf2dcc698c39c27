/*
 * Drives the send-log flow end to end against a local HTTP server. The test starts the server on a
 * free port and writes that port into the provisioning document, so the server must be running
 * before the document is built. It then provisions a user and walks Settings, Advanced settings
 * and Send log through both dialogs. The server's handler is the only writer of the uploads queue,
 * and the test thread blocks on that queue until a recorded request arrives.
 */
package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.app;
import static com.lanvino.voip.UserDriver.crashes;
import static com.lanvino.voip.UserDriver.dialogTexts;
import static com.lanvino.voip.UserDriver.start;
import static com.lanvino.voip.UserDriver.tapText;
import static com.lanvino.voip.UserDriver.type;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Send log from Settings > Advanced settings: the entry opens the send-log dialog, its buttons
 * read, and a send goes to the customer log server that a provisioning document names
 * (FeatureSendLogToCustomerLogServer, LogCustomerPostUrl; here a server on 127.0.0.1), never to
 * the fixed log server, with the provisioned user, the domain of that login and the log's token, and carries the device's log
 * (logcat's, through its stand-in) with what the program logged during the test.
 */
@RunWith(RobolectricTestRunner.class)
public class SendLogTest {
    /**
     * Created inside the test so its bound port is known. It stays null if the test fails before
     * creating it, which the teardown checks for.
     */
    private HttpServer logServer;
    /**
     * Written by the server's handler thread and read by the test thread, so a blocking queue lets
     * the test wait up to a timeout. Each entry holds the method, the request URI with its query,
     * a newline, then the body.
     */
    private final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();

    /**
     * Stops the server with no delay and ends the provisioning server, so neither a bound port nor
     * a handler carries over into the next test.
     */
    @After
    public void stopServers() {
        if (logServer != null) logServer.stop(0);
        UserDriver.stopProvisioning();
    }

    @Test
    public void sendLogReachesTheCustomerLogServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logServer.createContext("/logs", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A request without credentials gets a 401 with a Basic challenge and is not recorded.
            // Only a request carrying any Authorization header lands in uploads, and the header's
            // value is not checked.
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"logs\"");
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(401, -1);
            } else {
                uploads.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body);
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        // Started before the document is built, because the URL the document names needs the port
        // the server has bound.
        logServer.start();

        start();
        String logSettings = "<core_data_list>"
                + "<data name=\"FeatureSimplifiedClientLog\" value=\"true\"/>"
                + "<data name=\"FeatureSendLogToCustomerLogServer\" value=\"true\"/>"
                + "<data name=\"LogCustomerPostUrl\" value=\"http://127.0.0.1:" + logServer.getAddress().getPort() + "/logs\"/>"
                + "<data name=\"LogCustomerPostUsername\" value=\"uploader\"/>"
                + "<data name=\"LogCustomerPostPassword\" value=\"pw\"/>"
                + "</core_data_list>";
        List<String> logins = new CopyOnWriteArrayList<>();
        UserDriver.provision("alice@example.com", UserDriver.serveProvisioning(logSettings, "sip", "Office", "sip.example.com", logins), logins);

        SettingsTest.openSettings();
        SettingsTest.assertOpens(app().getString(R.string.tAdvancedSettings), "ADVANCED");
        // Found by its visible title, with the list scrolled if the row is not bound yet.
        SettingsTest.tapRow("Send log");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(java.util.List.of(
                app().getString(R.string.tSendingLogTitle), app().getString(R.string.tYes), app().getString(R.string.tNo))));
        // Yes on the confirmation leads to a second dialog whose Continue button sends, so the
        // description is typed before Continue.
        tapText(app().getString(R.string.tYes));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Continue"));
        type(R.id.send_log_description, "No audio on the second call");
        tapText("Continue");

        // Waits at most 60 seconds. poll returns null on timeout, and the next assertion then
        // reports the dialog shown at that moment.
        String upload = uploads.poll(60, TimeUnit.SECONDS);
        assertNotNull("nothing reached the log server; dialog " + dialogTexts(), upload);
        // The @ of the login arrives URL-encoded as %40 in the query, and the domain is the part
        // after it. The token is only checked for presence.
        assertTrue(upload, upload.startsWith("POST /logs?") && upload.contains("user=alice%40example.com") && upload.contains("domain=example.com") && upload.contains("token="));
        // the device's log, as logcat writes it, with the program's lines of this send
        assertTrue(upload, upload.contains("SendLog: sendLog()"));
        // The success dialog can follow the server's answer after a delay, so it is polled for
        // rather than read once.
        UserDriver.waitFor("the send's outcome", () -> dialogTexts().contains(app().getString(R.string.tSendingLogSuccessTitle)));
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }
}
