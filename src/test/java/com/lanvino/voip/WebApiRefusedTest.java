/*
 * Connects the test's WebSocket client to the web API under WebApiTest's brand and port, then
 * presses Decline on the access-request notification. A SIP account is then added through
 * AccountsTest's dialog. From then on the client must get 401 to a status request and must have
 * received no pushed events. The request notification must also not come back.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local web API job, refused: the user declines a program's access request on the notification,
 * and the program's requests are refused from then on, without asking again; it gets no events.
 * (Its own class: the program starts once a JVM.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebApiTest.Brand.class)
public class WebApiRefusedTest {
    @Test
    public void declinedClientIsRefused() throws Exception {
        UserDriver.start();
        WebApiTest.Client client = new WebApiTest.Client(WebApiTest.PORT);
        assertTrue(client.connectBlocking());
        // Lets the app handle the new connection, so its access-request notification is posted
        // before it is looked up.
        UserDriver.idle();
        Notification request = WebApiTest.accessRequest();
        assertNotNull("access request notification", request);
        WebApiTest.tapAction(request, "Decline");
        assertNull("request still shown", WebApiTest.accessRequest());
        // the user adds an account: the refused client hears nothing of it
        Dialog details = AccountsTest.addAccount("SIP");
        AccountsTest.enter(details, "Nickname", "Office");
        AccountsTest.enter(details, "User name", "1001");
        AccountsTest.enter(details, "Password", "secret");
        AccountsTest.enter(details, "SIP domain", "sip.example.test");
        AccountsTest.close(details);
        // The answer comes over the same socket as any event, so an event the account change
        // caused would already be in events for the check below.
        assertTrue(client.status("phone", "").startsWith("HTTP/1.1 401"));
        assertTrue(client.events.toString(), client.events.isEmpty());
        assertNull("asked again", WebApiTest.accessRequest());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
