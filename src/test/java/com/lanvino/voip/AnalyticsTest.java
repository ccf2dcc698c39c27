/*
 * Checks that a provisioned user's calls are reported to an analytics server, and that a report
 * the server refuses is kept for the next upload. The test starts a local HTTP server whose
 * handler checks Basic credentials against serverPassword. Accepted bodies go into reports, and
 * refusals are counted in refused. call drives one dialer call, and values pulls setting values
 * out of a report body. The server's thread writes reports and refused while the test thread polls
 * them, and the test changes serverPassword between the two calls.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvino.voip.ui.call.CallActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Call analytics, as a provisioned user has it: the provisioning document turns analytics on and
 * names the report server (here on 127.0.0.1) and its upload login. A call made and ended from the
 * dialer is reported after the call; a report the server refuses for a wrong password is kept and
 * goes with the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProvisioningLoginTest.Brand.class)
public class AnalyticsTest {
    /**
     * Written by the HTTP server's thread and read by the test's, hence the concurrent list.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * Counts only refused requests that carried credentials, so a first request without them,
     * answered with a challenge, is not counted.
     */
    private final AtomicInteger refused = new AtomicInteger();
    /** The upload account's password as the report server knows it. */
    private volatile String serverPassword = "other";
    private HttpServer server;

    /**
     * Runs after each test: stops the provisioning server and, if this test started one, the
     * report server, with no delay.
     */
    @After
    public void stopServers() {
        UserDriver.stopProvisioning();
        if (server != null) server.stop(0);
    }

    /** A call to 1234 from the dialer, held for at least the given seconds, then hung up. */
    private static void call(int seconds) throws Exception {
        CallHistoryTest.openTab(R.string.tTabDial);
        CallsTest.dial("1234");
        UserDriver.tapId(R.id.dialer_fab);
        UserDriver.waitFor("the call connected", () -> UserDriver.current() instanceof CallActivity
                && UserDriver.texts().contains("In call"));
        // Half a second is added to the whole seconds so the call lasts longer than asked; for 2
        // seconds, hang-up comes no sooner than 2500 ms after the call connected.
        long end = System.currentTimeMillis() + seconds * 1000L + 500;
        UserDriver.waitFor("the call held", () -> System.currentTimeMillis() > end);
        UserDriver.tapId(R.id.call_screen_hangup);
        // Lets the hang-up, and the report upload that follows it, proceed before the caller's
        // next step.
        UserDriver.idle(20);
    }

    /**
     * Collects, in order of appearance, every value written as name="name" value="..." in the
     * report; an absent name yields an empty list, and a name repeated once per call yields
     * several values.
     */
    private static List<String> values(String report, String name) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(report);
        while (m.find()) out.add(m.group(1));
        return out;
    }

    @Test
    public void callIsReportedWithPlainSettingValues() throws Exception {
        // Port 0 lets the system pick a free port; the report URL below reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Recomputed on each request, so changing serverPassword later in the test takes
            // effect for the next upload.
            String expected = "Basic " + Base64.getEncoder().encodeToString(("stats:" + serverPassword).getBytes(StandardCharsets.UTF_8));
            String given = exchange.getRequestHeaders().getFirst("Authorization");
            if (expected.equals(given)) {
                reports.add(body);
                // A length of -1 sends no response body.
                exchange.sendResponseHeaders(200, -1);
            } else {
                if (given != null) refused.incrementAndGet();
                // The challenge tells the client to retry with Basic credentials; it gets the same
                // answer while the password differs.
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"analytics\"");
                exchange.sendResponseHeaders(401, -1);
            }
            // Closing ends the exchange so the client's request completes.
            exchange.close();
        });
        server.start();
        String reportUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
        // The provisioning document turns analytics on and asks for a report after each call. It
        // points reports at the local server, with an upload login whose password differs from
        // serverPassword at first.
        String loginUrl = UserDriver.serveProvisioning("<core_data_list>"
                + "<data name=\"FeatureAnalytics\" value=\"true\"/>"
                + "<data name=\"EnableAnalytics\" value=\"true\"/>"
                + "<data name=\"AnalyticsSendAfterCallEnabled\" value=\"true\"/>"
                + "<data name=\"VQmonFeedbackPostUrl\" value=\"" + reportUrl + "\"/>"
                + "<data name=\"VQmonFeedbackUsername\" value=\"stats\"/>"
                + "<data name=\"VQmonFeedbackPassword\" value=\"s3cret\"/>"
                + "</core_data_list>", "sip", "Office", "localhost", new ArrayList<>());
        UserDriver.start();
        UserDriver.logIn(loginUrl);

        // the server does not know the document's password yet: the report is refused and kept
        call(2);
        UserDriver.waitFor("the report refused", () -> refused.get() > 0);
        // Idles further after the refusal so that any late report would have arrived before the
        // empty check.
        UserDriver.idle(20);
        assertTrue(reports.isEmpty());

        // From now on the server accepts the document's password, so the next upload carries the
        // kept report along with the new one.
        serverPassword = "s3cret";
        call(1);
        UserDriver.waitFor("the report received", () -> !reports.isEmpty());
        String report = reports.get(0);
        // Two callDuration values: one for the refused first call and one for the second; the
        // first call was held at least 2 seconds.
        assertEquals(report, 2, values(report, "callDuration").size());
        assertTrue(report, Integer.parseInt(values(report, "callDuration").get(0)) >= 2);
        assertEquals(List.of("WIFI", "WIFI"), values(report, "dataNetworkType"));
        assertEquals(List.of("true", "true"), values(report, "callSuccessful"));
        // Single-valued settings appear once per report, not once per call.
        assertEquals(List.of(loginUrl), values(report, "ProvisioningServerUrl"));
        assertEquals(List.of("alice"), values(report, "UserName"));
        assertEquals(List.of("UDP"), values(report, "SipTransport"));
        // Setting values go into the report as they are, with no escaped quotes around them.
        assertFalse(report, report.contains("&quot;"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
