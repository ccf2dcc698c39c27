/*
 * Starts the app and provisions alice with push on and the sender's project id, then plays the
 * device's push service. It feeds FCMMessageReceiverService a token intent and two message intents
 * directly through handleIntent. The wanted message is then found by its message id in ImData and
 * in the IM channel's notifications, with all database reads going through MessagingTest.query.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.lanvino.common.controller.im.ImData;
import com.lanvino.common.controller.im.roomdb.entities.ChatType;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.notification.NotificationChannelId;
import com.lanvino.common.push.fcm.FCMMessageReceiverService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push, as a provisioned user has it (FeaturePush, the push project and the account's push UUID from
 * a provisioning document): the device's push service hands the program a token, then an IM for the
 * push account from the known sender, which the program stores and notifies; a message from an
 * unknown sender is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Served as PushGcmProjectId; a push whose from extra equals it is taken, while one from any
     * other sender is not.
     */
    private static final String SENDER = "1029384756";
    /**
     * Served as the account's PushAccountUUID and put on every push, which ties each push to
     * alice's account.
     */
    private static final String ACCOUNT_UUID = "6f1c2a9e-0b7d-4e55-9a31-5d2e8c7b4a10";

    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    /** A push message as the device's push service hands it to the program's messaging service. */
    private static Intent push(String from, String id, String contents) {
        // The action and the from and google.message_id extras are the ones the Firebase messaging
        // service reads; the rest is the program's payload. messageId repeats id, so the stored
        // message is found by that id as its external id.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", from)
                .putExtra("google.message_id", id)
                .putExtra("event", "tunnelMessage")
                .putExtra("accountUUID", ACCOUNT_UUID)
                .putExtra("caller", "\"Bob\" <sip:bob@sip.example.com>")
                .putExtra("callee", "sip:alice@sip.example.com")
                .putExtra("contentType", "text/plain")
                .putExtra("contents", contents)
                .putExtra("messageId", id);
    }

    @Test
    public void pushedImIsStoredAndNotified() throws Exception {
        UserDriver.start();
        List<String> logins = new CopyOnWriteArrayList<>();
        // The fifth argument is account-level data (IM presence on and the push UUID), beside the
        // core data that carries FeaturePush and the project id.
        UserDriver.provision("alice", UserDriver.serveProvisioning(
                "<core_data_list><data name=\"FeaturePush\" value=\"true\"/><data name=\"PushType\" value=\"fcm\"/>"
                        + "<data name=\"PushGcmProjectId\" value=\"" + SENDER + "\"/></core_data_list>",
                "sip", "Office", "sip.example.com",
                "<data name=\"IsIMPresence\" value=\"true\"/><data name=\"PushAccountUUID\" value=\"" + ACCOUNT_UUID + "\"/>",
                logins), logins);

        FCMMessageReceiverService service = Robolectric.buildService(FCMMessageReceiverService.class).create().get();
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-token-1"));
        // Lets the work handleIntent posted run before the stored token is read.
        UserDriver.idle();
        assertEquals("device-token-1", BriaGraph.INSTANCE.getSettings().getStr(ESetting.GcmRegistrationId));

        service.handleIntent(push("555", "m1", "Win a prize"));
        service.handleIntent(push(SENDER, "m2", "Are you there?"));
        ImData imData = BriaGraph.INSTANCE.getImData();
        // Waits for both conditions, since storing the message and posting its notification may
        // finish at different times.
        UserDriver.waitFor("the pushed IM stored and notified", () -> MessagingTest.query(() -> imData.getMessageByExternalId("m2")) != null
                && !MessagingTest.notifications(NotificationChannelId.IM_CHANNEL_ID).isEmpty());
        assertEquals("Are you there?", MessagingTest.query(() -> imData.getMessageByExternalId("m2")).getMessage());
        // Exactly one SIP conversation: the dropped push made none of its own.
        assertEquals(1, MessagingTest.query(() -> imData.getAllConversationsByType(ChatType.SIP)).size());
        // the unknown sender's message, handed over first, went no further
        assertNull(MessagingTest.query(() -> imData.getMessageByExternalId("m1")));
        Notification notification = MessagingTest.notifications(NotificationChannelId.IM_CHANNEL_ID).get(0);
        assertTrue(notification.extras.toString(), String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Are you there?"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
