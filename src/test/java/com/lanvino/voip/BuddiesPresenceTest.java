package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.voip.ui.call.CallActivity;
import com.rendator.sdk.SipInstantMessageApi;
import com.rendator.sdk.XmppAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** XMPP buddies and presence: a buddy added and its presence shown, a buddy request, own presence locked while unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuddiesPresenceTest {
    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    /** How often the program's screen stack has taken the presence screen off, as its device log tells. */
    private static long presenceScreenClosed() {
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("Popped PRESENCE_CHANGE")).count();
    }

    /** The row of the list (laid out, so that its rows are bound) that shows the text, or null. */
    private static View row(int listId, String text) throws Exception {
        ViewGroup list = (ViewGroup) UserDriver.findId(listId);
        if (list == null) return null;
        UserDriver.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            UserDriver.texts(list.getChildAt(i), texts);
            if (texts.contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Buddies and presence: bob, who wrote, is added as a buddy from the conversation; his
     * presence change shows on his buddy screen; carol's and dave's buddy requests, opened from
     * their notification, are accepted together; erin, who wrote over a SIP account and was saved
     * as a buddy, is called from her long-press menu in the buddies list; the user's own presence
     * screen, IM and presence unpaid, closes by itself and publishes nothing.
     */
    @Test
    public void buddiesAndPresence() throws Exception {
        UserDriver.start();
        Account account = MessagingTest.xmppAccountRegistered();
        XmppAccount sdk = account.getSdkXmppAccount();
        UserDriver.current().onBackPressed();
        UserDriver.idle();
        UserDriver.tap(UserDriver.described("Messaging"));

        // erin writes over a SIP account and is saved as a buddy from her row's menu
        Account sip = CallsTest.addAccount();
        SipInstantMessageApi.get(sip.getSdkSipAccount()).raiseIncomingMessage("sip:erin@localhost", "Call me");
        UserDriver.waitFor("erin's message", () -> row(R.id.conversation_list_screen_recycler_view, "Call me") != null);
        FavoritesTest.longPress(row(R.id.conversation_list_screen_recycler_view, "Call me"));
        UserDriver.tapText("Add buddy");
        UserDriver.grantRequestedPermissions();
        UserDriver.idle();
        UserDriver.waitFor("erin's edit screen", () -> UserDriver.screens().contains("CONTACT_EDIT"));
        UserDriver.type(R.id.contact_edit_p_name, "Erin");
        UserDriver.menu(R.id.mi_edit_save);
        UserDriver.waitFor("erin saved", () -> !UserDriver.screens().contains("CONTACT_EDIT"));
        UserDriver.tap(UserDriver.described("Messaging"));

        MessagingTest.bobWrites(sdk, "Hello Alice");
        UserDriver.tapText("Hello Alice");
        UserDriver.menu(R.id.mi_chat_add_buddy);
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("XMPP_BUDDY_ADD"));
        UserDriver.type(R.id.add_xmpp_buddy_username_field, "bob@localhost");
        UserDriver.type(R.id.add_xmpp_buddy_displayname_field, "Bob");
        UserDriver.menu(R.id.mi_edit_save);
        UserDriver.waitFor("bob's buddy screen", () -> UserDriver.screens().contains("XMPP_BUDDY_DISPLAY"));

        // the network's side: bob's client goes away with a note
        account.getSdkXmppObjects().getXmppRoster().raisePresence("bob@localhost", 2, "In a meeting");
        sdk.getPhone().flushEvents();
        UserDriver.waitFor("bob's presence", () -> UserDriver.texts().contains("In a meeting"));

        // carol and dave ask to see alice's presence: the program notifies the requests; its
        // notification, tapped in the device's shade, opens a new main screen, which first shows
        // the wizard's pages still open (skipped at the start), then the requests; the user
        // accepts both
        account.getSdkXmppObjects().getXmppRoster().raiseSubscriptionRequest("carol@localhost");
        account.getSdkXmppObjects().getXmppRoster().raiseSubscriptionRequest("dave@localhost");
        sdk.getPhone().flushEvents();
        UserDriver.waitFor("the buddy requests notification", () -> MessagingTest.notifications("requests_channel_id_updated").size() == 1);
        MessagingTest.notifications("requests_channel_id_updated").get(0).contentIntent.send();
        UserDriver.idle();
        UserDriver.passWizard();
        UserDriver.waitFor("the requests", () -> UserDriver.findText("dave@localhost") != null);
        UserDriver.tapId(R.id.buddy_requests_button_accept_all);
        UserDriver.waitFor("carol and dave buddies", () -> BriaGraph.INSTANCE.getXmppBuddies().getAllBuddies().size() == 3
                && UserDriver.findText("carol@localhost") == null);

        // erin's long-press menu, in the buddies list below the requests, calls her
        UserDriver.tapText(UserDriver.app().getString(R.string.tSwitchToBuddies) + " (1)");
        UserDriver.waitFor("erin among the buddies", () -> row(R.id.buddy_tab_screen_layout_recycler, "Erin") != null);
        FavoritesTest.longPress(row(R.id.buddy_tab_screen_layout_recycler, "Erin"));
        UserDriver.tapText("Call");
        UserDriver.waitFor("erin called", () -> UserDriver.current() instanceof CallActivity
                && UserDriver.texts().contains("In call"));
        CallsTest.hangUp();

        // own presence, from the Messaging tab's presence icon: IM and presence are not purchased
        // (billing answers unpaid), so the presence screen closes by itself, back on the list, and
        // publishes nothing
        UserDriver.tap(UserDriver.described("Messaging"));
        String published = sdk.publishedPresence();
        long closed = presenceScreenClosed();
        UserDriver.tap(UserDriver.described(UserDriver.app().getString(R.string.tChangeYourPresenceStatus)));
        UserDriver.waitFor("the presence screen closed", () -> presenceScreenClosed() == closed + 1
                && UserDriver.screens().contains("CONVERSATION_LIST") && !UserDriver.screens().contains("PRESENCE_CHANGE"));
        assertEquals(published, sdk.publishedPresence());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
