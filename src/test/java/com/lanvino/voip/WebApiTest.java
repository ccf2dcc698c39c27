/*
 * Tests the app's local web API end to end under Robolectric. The Brand shadow turns the API on at
 * a free port, and a WebSocket Client connects and is refused with 401. Once the test taps Accept
 * on the access notification, the client drives accounts, calls, status queries, audio and
 * transfer requests. Client sorts incoming frames into events, which begin with POST, and answers
 * to its own requests. Each request blocks in UserDriver.waitFor until an answer arrives, so at
 * most one request is outstanding at a time.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.res.Resources;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The local web API job: a program of the test's own connects over WebSocket, asks for access, the
 * user answers on the program's notification, and the client asks the phone what a client asks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebApiTest.Brand.class)
public class WebApiTest {
    /**
     * Sent as the User-Agent header on connect and on each request, and searched for in
     * notification text to find this client's access request.
     */
    private static final String AGENT = "WebApiTest client";

    /** The client program: text frames, the HTTP-like header then the XML body. */
    static class Client extends WebSocketClient {
        /**
         * Holds answers to requests; ask clears it before each send, so anything left over is
         * dropped.
         */
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        /**
         * Every event frame received, kept in arrival order; a copy-on-write list because frames
         * arrive on the socket thread while the test reads it.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Counts requests for the Transaction-ID header, so the first request carries T1, the
         * second T2.
         */
        private int transaction;

        Client(int port) {
            super(URI.create("ws://127.0.0.1:" + port), Map.of("User-Agent", AGENT));
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) {
            System.out.println("API says:\n" + message);
            // Frames beginning with POST are events pushed by the app, and all other frames are
            // treated as answers.
            if (message.startsWith("POST")) events.add(message); else answers.add(message);
        }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { ex.printStackTrace(System.out); }

        /** Sends a request and waits (the program running) for its answer. */
        String ask(String method, String route, String xml) throws Exception {
            // Without this, an answer still queued from an earlier request would be returned as
            // this request's answer.
            answers.clear();
            // For example, ask("GET", "/status", body) sends the method and route, the User-Agent,
            // Transaction-ID and Content-Type header lines, then the XML declaration and body; a
            // null xml sends the headers alone.
            send(method + " " + route + "\nUser-Agent: " + AGENT + "\nTransaction-ID: T" + (++transaction)
                    + "\nContent-Type: application/xml\n"
                    + (xml == null ? "" : "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n" + xml));
            // A one-element array lets the lambda below hand the polled answer back out.
            String[] answer = new String[1];
            // Keeps polling until an answer arrives, running the app meanwhile so it can produce
            // that answer.
            UserDriver.waitFor(route + "'s answer", () -> (answer[0] = answers.poll()) != null);
            return answer[0];
        }

        String status(String type, String more) throws Exception {
            // For example, status("phone", "") sends a status element whose only child is the type
            // element holding phone.
            return ask("GET", "/status", "<status>\n<type>" + type + "</type>\n" + more + "</status>");
        }
    }

    /** The port the test picked for the API: a free one. */
    static final int PORT = freePort();

    private static int freePort() {
        // Port 0 makes the system pick an unused port; the socket is closed on leaving the try, so
        // the app can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A brand that turns the API on, at the port the test picked. */
    @Implements(Resources.class)
    public static class Brand extends UserDriver.BrandResources {
        @Override
        protected String branding() {
            // Branding JSON that enables the API and sets its listen port to the one picked above.
            return "{ \"BriaApiEnabled\": true, \"BriaApiListenPort\": " + PORT + " }";
        }
    }

    /**
     * Returns the first posted notification whose big text contains AGENT, or null when none does.
     */
    static Notification accessRequest() {
        NotificationManager manager = UserDriver.app().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (text != null && text.toString().contains(AGENT)) return n;
        }
        return null;
    }

    static void tapAction(Notification notification, String title) throws Exception {
        for (Notification.Action action : notification.actions) {
            // contentEquals compares against the action's CharSequence title without converting it
            // to a String first.
            if (title.contentEquals(action.title)) {
                action.actionIntent.send();
                // Lets the app handle the fired intent before the test goes on.
                UserDriver.idle();
                return;
            }
        }
        throw new AssertionError("no action " + title);
    }

    @Test
    public void acceptedClientGetsAnswersAndEvents() throws Exception {
        UserDriver.start();
        Client client = new Client(PORT);
        assertTrue(client.connectBlocking());
        UserDriver.idle();
        // Before the user accepts, a request gets a 401 status line and no data.
        assertTrue(client.status("phone", "").startsWith("HTTP/1.1 401"));
        tapAction(accessRequest(), "Accept");

        // the user adds an account in the account list, where a new user lands
        Dialog details = AccountsTest.addAccount("SIP");
        AccountsTest.enter(details, "Nickname", "Office");
        AccountsTest.enter(details, "User name", "1001");
        AccountsTest.enter(details, "Password", "secret");
        AccountsTest.enter(details, "SIP domain", "sip.example.test");
        AccountsTest.enter(details, "Voice mail number", "4000");
        AccountsTest.close(details);
        // Adding the account must have pushed an account event to the client.
        assertTrue(client.events.toString(), client.events.stream().anyMatch(e -> e.contains("<event type=\"account\"/>")));
        assertOk(client.status("account", "<accountType>sip</accountType>\n"), "<accountName>Office</accountName>");
        assertOk(client.status("phone", ""), "<state>ready</state>");

        // Events from here on belong to the dial, so the check below looks only at this tail of
        // the list.
        int placed = client.events.size();
        assertOk(client.ask("POST", "/call", "<dial type=\"audio\">\n<number>2001</number>\n<displayName>Kim</displayName>\n"
                + "<suppressMainWindow>false</suppressMainWindow>\n</dial>"), "");
        // a client hears of the call's changes by events and asks for its status
        String[] status = new String[1];
        // Asks for the call status repeatedly until it reports connected, keeping the last answer
        // in status[0].
        UserDriver.waitFor("the call connected", () -> (status[0] = client.status("call", "")).contains("<state>connected</state>"));
        String call = status[0];
        assertTrue(client.events.subList(placed, client.events.size()).toString().contains("<event type=\"call\"/>"));
        assertOk(call, "<number>2001</number>");
        assertTrue(call, call.contains("<state>connected</state>"));
        // The offset of 4 skips the four characters of the opening id tag, leaving just the id
        // text.
        String id = call.substring(call.indexOf("<id>") + 4, call.indexOf("</id>"));
        assertOk(client.ask("POST", "/end", "<endCall>\n<callId>" + id + "</callId>\n</endCall>"), "");
        UserDriver.idle();
        // The ended call to 2001 should now appear in the history.
        assertOk(client.status("callHistory", "<count>10</count>\n<entryType>all</entryType>\n"), "2001");

        // no contact holds this number: the program answers 400
        assertTrue(client.status("contact", "<email>2002</email>\n").startsWith("HTTP/1.1 400"));
        assertOk(client.status("presence", ""), "<presenceStatus>");
        assertOk(client.ask("GET", "/im", "<im type=\"sip\">\n<address>2002</address>\n</im>"), "");
        assertOk(client.status("voiceMail", ""), "<accountName>Sip|1001|sip.example.test</accountName>");
        assertOk(client.status("systemInformation", ""), "<systemProductVersion>6.5.1.1</systemProductVersion>");
        assertOk(client.status("audioDevices", ""), "<status type=\"audioDevices\">");
        assertOk(client.status("audioProperties", ""), "<volume type=\"speaker\">");
        // a device chosen without its optional role is answered
        assertOk(client.ask("POST", "/selectAudioDevices", "<devices>\n<device>\n<name>Speaker</name>\n<id>2</id>\n"
                + "<type>output</type>\n</device>\n</devices>"), "");
        // a request with no device, and audio properties with no volume, are answered
        assertOk(client.ask("POST", "/selectAudioDevices", "<devices>\n</devices>"), "");
        assertOk(client.ask("POST", "/audioProperties", "<audioProperties>\n<mute>disabled</mute>\n"
                + "<speakerMute>disabled</speakerMute>\n<speaker>disabled</speaker>\n</audioProperties>"), "");
        // a second call handed on to another number: the transfer is answered as done
        assertOk(client.ask("POST", "/call", "<dial type=\"audio\">\n<number>2003</number>\n<displayName>Lee</displayName>\n"
                + "<suppressMainWindow>false</suppressMainWindow>\n</dial>"), "");
        UserDriver.waitFor("the second call connected", () -> (status[0] = client.status("call", "")).contains("<state>connected</state>"));
        // Takes the second call's id the same way as the first.
        String second = status[0].substring(status[0].indexOf("<id>") + 4, status[0].indexOf("</id>"));
        assertOk(client.ask("POST", "/transferCall", "<transferCall>\n<callId>" + second + "</callId>\n<target>2004</target>\n</transferCall>"), "");
        // Any crash the app recorded while serving these requests fails the test.
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    private static void assertOk(String answer, String holds) {
        assertNotNull("no answer", answer);
        // An empty holds checks only the 200 status line, since every string contains the empty
        // string.
        assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK") && answer.contains(holds));
    }
}
