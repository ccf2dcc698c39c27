package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.app;
import static com.lanvino.voip.UserDriver.crashes;
import static com.lanvino.voip.UserDriver.dialogTexts;
import static com.lanvino.voip.UserDriver.idle;
import static com.lanvino.voip.UserDriver.start;
import static com.lanvino.voip.UserDriver.tapText;
import static com.lanvino.voip.UserDriver.type;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Send log from Settings > Advanced settings: the entry opens the send-log dialog, its buttons
 * read, and a send goes to the customer log server that the program's log settings name
 * (FeatureSendLogToCustomerLogServer, LogCustomerPostUrl; here a server on 127.0.0.1), never to
 * the fixed log server, with the user, domain and the log's token.
 */
@RunWith(RobolectricTestRunner.class)
public class SendLogTest {
    private HttpServer logServer;
    private final BlockingQueue<String> uploads = new LinkedBlockingQueue<>();

    @After
    public void stopServer() {
        if (logServer != null) logServer.stop(0);
    }

    @Test
    public void sendLogReachesTheCustomerLogServer() throws Exception {
        logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logServer.createContext("/logs", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            uploads.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " auth=" + exchange.getRequestHeaders().getFirst("Authorization") + " bytes=" + body.length);
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"logs\"");
                exchange.sendResponseHeaders(401, -1);
            } else {
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        logServer.start();

        start();
        Settings settings = BriaGraph.INSTANCE.getSettings();
        settings.set(ESetting.FeatureSimplifiedClientLog, true);
        settings.set(ESetting.FeatureSendLogToCustomerLogServer, true);
        settings.set(ESetting.LogCustomerPostUrl, "http://127.0.0.1:" + logServer.getAddress().getPort() + "/logs");
        settings.set(ESetting.LogCustomerPostUsername, "uploader");
        settings.set(ESetting.LogCustomerPostPassword, "pw");
        settings.set(ESetting.LogCustomerUser, "alice");
        settings.set(ESetting.LogCustomerDomain, "example.com");
        idle();

        SettingsTest.openSettings();
        SettingsTest.assertOpens(app().getString(R.string.tAdvancedSettings), "ADVANCED");
        SettingsTest.tapRow("Send log");
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(java.util.List.of(
                app().getString(R.string.tSendingLogTitle), app().getString(R.string.tYes), app().getString(R.string.tNo))));
        tapText(app().getString(R.string.tYes));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Continue"));
        type(R.id.send_log_description, "No audio on the second call");
        tapText("Continue");

        String upload = uploads.poll(30, TimeUnit.SECONDS);
        assertNotNull("nothing reached the log server; dialog " + dialogTexts(), upload);
        assertTrue(upload, upload.startsWith("POST /logs?") && upload.contains("user=alice") && upload.contains("domain=example.com") && upload.contains("token="));
        idle(20);
        // the customer upload carries the system log, which the device's logcat writes; the host
        // has no logcat, so the body is missing and the dialog ends on the program's outcome (OK)
        assertTrue(dialogTexts().toString(), dialogTexts().contains(app().getString(R.string.tOk)));
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }
}
