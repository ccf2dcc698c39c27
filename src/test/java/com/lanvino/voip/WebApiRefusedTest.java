package com.lanvino.voip;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local web API job, refused: the user declines a program's access request on the notification,
 * and the program's requests are refused from then on, without asking again.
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
        UserDriver.idle();
        Notification request = WebApiTest.accessRequest();
        assertNotNull("access request notification", request);
        WebApiTest.tapAction(request, "Decline");
        assertNull("request still shown", WebApiTest.accessRequest());
        assertTrue(client.status("phone", "").startsWith("HTTP/1.1 401"));
        assertNull("asked again", WebApiTest.accessRequest());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
