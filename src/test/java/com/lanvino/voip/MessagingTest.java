/*
 * Shared IM helpers plus one end-to-end messaging test. xmppAccountRegistered provisions an XMPP
 * account and waits until it registers, while bobWrites raises an incoming message on the SDK side
 * and waits for the conversation list to show it. notifications filters the shadow
 * NotificationManager by channel, and query runs a read on a worker thread. The test uses these to
 * follow one conversation through an unread badge and notification, reading, two sent replies
 * confirmed in the database, and marking read from a notification action.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp.EXmppRegistrationState;
import com.lanvino.common.controller.im.ImData;
import com.lanvino.common.controller.im.roomdb.entities.ChatType;
import com.lanvino.common.controller.im.storiodb.entities.ImStatusData;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.notification.NotificationChannelId;
import com.rendator.sdk.XmppAccount;
import com.rendator.sdk.XmppApiChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** IM: an XMPP account from a provisioning document (the helpers here serve the other messaging tests too), messages in and out. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    @After
    public void stopServer() {
        // Each test serves its own provisioning, so the server is stopped after every test.
        UserDriver.stopProvisioning();
    }

    /** Logs in by provisioning (the program's own path) and returns the XMPP account it made, registered. */
    static Account xmppAccountRegistered() throws Exception {
        UserDriver.provision("", "xmpp", "Chat", "localhost");
        // A one-element array lets the polling lambda hand the found account back, since a lambda
        // cannot assign a local variable.
        Account[] registered = new Account[1];
        UserDriver.waitFor("the XMPP account from the provisioning document registered", () -> {
            // All accounts are scanned on every poll, and the last XMPP account found registered
            // is the one returned.
            for (Account account : BriaGraph.INSTANCE.getAccounts().getAccounts()) {
                if (account.getType() == EAccountType.Xmpp
                        && account.getChannelState(ERegistrationChannel.Xmpp) == EXmppRegistrationState.Registered) {
                    registered[0] = account;
                }
            }
            return registered[0] != null;
        });
        return registered[0];
    }

    private static List<Notification> imNotifications() {
        return notifications(NotificationChannelId.IM_CHANNEL_ID);
    }

    static List<Notification> notifications(String channel) {
        NotificationManager manager = (NotificationManager) UserDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> out = new ArrayList<>();
        // The shadow gives every posted notification, and only those on the asked channel are
        // kept.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (channel.equals(n.getChannelId())) out.add(n);
        }
        return out;
    }

    /** Reads the program's database off the main thread, as the program itself must. */
    static <T> T query(Callable<T> read) throws Exception {
        // A fresh single-thread executor per call; get blocks until the read ends and rethrows its
        // failure wrapped in an ExecutionException. The finally block shuts the executor down in
        // either case.
        java.util.concurrent.ExecutorService reader = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return reader.submit(read).get();
        } finally {
            reader.shutdown();
        }
    }


    /** The text is shown where a user reads it: inside the window, at a size (see UserDriver.unusable). */
    static boolean shown(String text) throws Exception {
        View view = UserDriver.findText(text);
        // unusable gives null when the view is inside the window at a readable size.
        return view != null && UserDriver.unusable(view) == null;
    }

    /** The network's side: bob writes to alice; the list shows it. */
    static void bobWrites(XmppAccount sdk, String text) throws Exception {
        XmppApiChat.get(sdk).raiseIncomingMessage("bob@localhost", text);
        // Raising only queues the message; flushEvents delivers it, and each poll lays out the
        // list so the new row is bound.
        sdk.getPhone().flushEvents();
        UserDriver.waitFor(text, () -> {
            UserDriver.layout(UserDriver.findId(R.id.conversation_list_screen_recycler_view));
            return UserDriver.texts().contains(text);
        });
    }

    /**
     * IM: an incoming message shows in the list with an unread badge and one notification; opening
     * it marks it read; two replies typed and sent are accepted by the server; the notification's
     * action marks a later message read and takes the notification away.
     */
    @Test
    public void instantMessages() throws Exception {
        UserDriver.start();
        XmppAccount sdk = xmppAccountRegistered().getSdkXmppAccount();
        // Goes back from the screen the start left open, then to the Messaging tab.
        UserDriver.current().onBackPressed();
        UserDriver.idle();
        UserDriver.tap(UserDriver.described("Messaging"));
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("CONVERSATION_LIST"));

        bobWrites(sdk, "Hello Alice");
        // The badge counts one unread message.
        assertEquals("1", ((TextView) UserDriver.findId(R.id.conv_list_item_unread_messages)).getText().toString());
        assertEquals(1, imNotifications().size());

        UserDriver.tapText("Hello Alice");
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("CONVERSATION"));
        RecyclerView messages = (RecyclerView) UserDriver.findId(R.id.conversation_screen_recycler_view);
        ImData imData = BriaGraph.INSTANCE.getImData();
        long conversation = imData.getAllConversationsByType(ChatType.XMPP).get(0).getId();
        UserDriver.waitFor("the message shown and read", () -> {
            UserDriver.layout(messages);
            // The message must be both shown on screen and marked read in the database.
            return shown("Hello Alice") && imData.getLastMessageForConversation(conversation).isRead();
        });
        // read, it loses its notification
        UserDriver.waitFor("the read conversation's notification gone", () -> imNotifications().isEmpty());

        UserDriver.type(R.id.message_text_input, "Hi Bob");
        UserDriver.tapId(R.id.send_message);
        UserDriver.type(R.id.message_text_input, "How are you?");
        UserDriver.tapId(R.id.send_message);
        // Flushing hands the two outgoing messages to the SDK, whose acceptance sets them as sent.
        sdk.getPhone().flushEvents();
        // This assumes the two replies were stored with adjacent ids, the second last.
        long second = imData.getLastMessageForConversation(conversation).getId();
        assertEquals("Hi Bob", imData.getMessageById(second - 1).getMessage());
        assertEquals("How are you?", imData.getMessageById(second).getMessage());
        // the server took both (the program counts a message accepted by the server as sent; the delivery receipt it only logs)
        UserDriver.waitFor("both sent", () -> imData.getMessageById(second - 1).getStatus() == ImStatusData.OUTGOING_SENT
                && imData.getMessageById(second).getStatus() == ImStatusData.OUTGOING_SENT);
        UserDriver.waitFor("both shown", () -> {
            UserDriver.layout(messages);
            return shown("Hi Bob") && shown("How are you?");
        });

        // back on the list, a new message's notification is marked read from its action
        UserDriver.current().onBackPressed();
        UserDriver.idle();
        bobWrites(sdk, "Are you there?");
        assertEquals(1, imNotifications().size());
        // The first action's PendingIntent is sent directly, as a tap on it would send it.
        imNotifications().get(0).actions[0].actionIntent.send();
        UserDriver.waitFor("the notification marked read", () -> imNotifications().isEmpty());
        // The action must also mark the message read, not only remove the notification.
        assertTrue(imData.getLastMessageForConversation(conversation).isRead());
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }


}
