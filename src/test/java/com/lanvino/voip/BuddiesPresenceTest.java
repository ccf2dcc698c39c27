package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvino.common.controller.accounts.core.Account;
import com.rendator.sdk.XmppAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** XMPP buddies and presence: a buddy added and its presence shown, a buddy request, own presence locked while unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuddiesPresenceTest {
    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    /**
     * Buddies and presence: bob, who wrote, is added as a buddy from the conversation; his
     * presence change shows on his buddy screen; the user's own presence screen, IM and presence
     * unpaid, closes by itself and publishes nothing.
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

        // own presence, from the Messaging tab's presence icon: IM and presence are not purchased
        // (billing answers unpaid), so the presence screen closes by itself, back on the list, and
        // publishes nothing
        while (!UserDriver.screens().contains("CONVERSATION_LIST")) {
            UserDriver.current().onBackPressed();
            UserDriver.idle();
        }
        String published = sdk.publishedPresence();
        UserDriver.described(UserDriver.app().getString(R.string.tChangeYourPresenceStatus)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("PRESENCE_CHANGE"));
        UserDriver.waitFor("the presence screen closed", () -> UserDriver.screens().contains("CONVERSATION_LIST")
                && !UserDriver.screens().contains("PRESENCE_CHANGE"));
        assertEquals(published, sdk.publishedPresence());
        // Back from it returns to the list too
        UserDriver.described(UserDriver.app().getString(R.string.tChangeYourPresenceStatus)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        UserDriver.current().onBackPressed();
        UserDriver.idle();
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("CONVERSATION_LIST"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
