package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvino.common.controller.accounts.core.Account;
import com.rendator.sdk.XmppAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XMPP buddies and presence: a buddy added and its presence shown, a buddy request, own presence published. */
@RunWith(RobolectricTestRunner.class)
public class BuddiesPresenceTest {
    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    /**
     * Buddies and presence: bob, who wrote, is added as a buddy from the conversation; his
     * presence change shows on his buddy screen; the user's own status set on the presence screen
     * (available, away, busy with a note) reaches the XMPP server.
     */
    @Test
    public void buddiesAndPresence() throws Exception {
        UserDriver.start();
        Account account = MessagingTest.xmppAccountRegistered();
        XmppAccount sdk = account.getSdkXmppAccount();
        UserDriver.current().onBackPressed();
        UserDriver.idle();
        UserDriver.tap(UserDriver.described("Messaging"));
        MessagingTest.bobWrites(sdk, "Hello Alice");
        UserDriver.tapText("Hello Alice");
        UserDriver.menu(R.id.mi_chat_add_buddy);
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("XMPP_BUDDY_ADD"));
        UserDriver.type(R.id.add_xmpp_buddy_username_field, "bob@localhost");
        UserDriver.menu(R.id.mi_edit_save);
        UserDriver.waitFor("bob's buddy screen", () -> UserDriver.screens().contains("XMPP_BUDDY_DISPLAY"));

        // the network's side: bob's client goes away with a note
        account.getSdkXmppObjects().getXmppRoster().raisePresence("bob@localhost", 2, "In a meeting");
        sdk.getPhone().flushEvents();
        UserDriver.waitFor("bob's presence", () -> UserDriver.texts().contains("In a meeting"));

        // carol asks to see alice's presence: the program shows the request
        account.getSdkXmppObjects().getXmppRoster().raiseSubscriptionRequest("carol@localhost");
        sdk.getPhone().flushEvents();
        UserDriver.waitFor("the buddy request notification", () -> MessagingTest.notifications("requests_channel_id_updated").size() == 1);

        // own presence, from the Messaging tab's presence icon
        while (!UserDriver.screens().contains("CONVERSATION_LIST")) {
            UserDriver.current().onBackPressed();
            UserDriver.idle();
        }
        UserDriver.tap(UserDriver.described(UserDriver.app().getString(R.string.tChangeYourPresenceStatus)));
        UserDriver.layout(UserDriver.findId(R.id.im_personal_status_recycler_view));
        UserDriver.tapText("Away");
        assertEquals("2:", sdk.publishedPresence());
        UserDriver.tapText("Available");
        assertEquals("1:", sdk.publishedPresence());
        UserDriver.type(R.id.im_personal_status_etStatusMessage, "Back at 3");
        UserDriver.tapText("Busy");
        assertEquals("4:Back at 3", sdk.publishedPresence());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
