/*
 * Serves two accounts, SIP and XMPP with remote sync, plus call history sync, under a brand with
 * provisioning and remote sync. It makes one call and exchanges two XMPP messages, then waits
 * until all are synced. It wipes the device's call log and conversations through the storage, logs
 * out and in, and waits for everything to come back. localHistory and syncedMessages read the
 * databases through MessagingTest.query, and synced picks one message by its text.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity;
import com.lanvino.common.controller.im.ImData;
import com.lanvino.common.controller.im.ImLocalStorage;
import com.lanvino.common.controller.im.roomdb.entities.ChatType;
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData;
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData;
import com.lanvino.common.controller.im.storiodb.sync.RecordType;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.modules.BriaGraph;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Remote sync, as a brand with the feature (its branding raw file) and a provisioning document that turns it on have
 * it: a call logged and the XMPP account's messages in and out are synced to the sync server (the SDK stand-in keeps
 * what is synced), the conversation opened is marked read there, and after the history on the device is lost (as on a
 * reinstall) all of it comes back when the user logs in again, the conversation still read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteSyncTest.Brand.class)
public class RemoteSyncTest {
    /** The sync server's URL and password settings, by their names. */
    private static final String SYNC_SERVER = "<data name=\"%s\" value=\"wss://127.0.0.1/sync\"/><data name=\"%s\" value=\"secret\"/>";

    private final List<String> logins = new CopyOnWriteArrayList<>();

    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    /** Logs in on the login screen; returns once both accounts of the document are registered. */
    private static void logIn(String url) throws Exception {
        UserDriver.logIn(url);
        // Both the SIP and XMPP accounts must register, since the call uses one and the messages
        // the other; the second login waits for the same.
        UserDriver.waitFor("both accounts registered", () ->
                BriaGraph.INSTANCE.getAccounts().getAccounts(a -> a.getState() == ERegistrationState.Registered).size() == 2);
    }

    /** The call history stored on this device (read off the main thread, as Room requires). */
    private static List<CallLogEntity> localHistory() throws Exception {
        // blockingGet waits for the DAO's result inside the query; only the owner's entries count.
        return MessagingTest.query(() -> BriaGraph.INSTANCE.getCallLogDatabase().callLogDao()
                .getAll(BriaGraph.INSTANCE.getSettings().getOwner(), false).blockingGet());
    }

    /** The messages stored on this device that the sync server has given an id, of all conversations. */
    private static List<InstantMessageData> syncedMessages() throws Exception {
        ImLocalStorage storage = BriaGraph.INSTANCE.getImData().getLocalStorage();
        return MessagingTest.query(() -> {
            List<InstantMessageData> all = new ArrayList<>();
            // Collects every conversation's messages into one list, so the count covers both
            // directions.
            for (ImConversationData c : storage.getAllConversations()) all.addAll(storage.getAllMessagesForConversation(c.getId(), true));
            return all;
        });
    }

    private static InstantMessageData synced(String text) throws Exception {
        for (InstantMessageData m : syncedMessages()) if (text.equals(m.getMessage())) return m;
        // Fails with the synced messages listed when none has this exact text; otherwise the first
        // match is returned.
        throw new AssertionError("no synced message " + text + " in " + syncedMessages());
    }

    @Test
    public void historyAndMessagesSyncedAndFetchedBack() throws Exception {
        // SYNC_SERVER fills in the setting names: the call history sync's URL and password go in
        // core data, and the remote sync's go in the XMPP account's data.
        String url = UserDriver.serveProvisioningAccounts("<core_data_list><data name=\"UseCallHistoryStrettoSync\" value=\"true\"/>"
                        + String.format(SYNC_SERVER, "CallHistoryStrettoSyncUrl", "CallHistoryStrettoSyncPassword") + "</core_data_list>",
                UserDriver.account("sip", "Office", "localhost", "") + UserDriver.account("xmpp", "Chat", "localhost", "<data name=\"RemoteSyncEnabled\" value=\"true\"/>"
                        + String.format(SYNC_SERVER, "RemoteSyncServer", "RemoteSyncPassword")), logins);
        UserDriver.start();
        logIn(url);
        Account xmpp = BriaGraph.INSTANCE.getAccounts().getAccounts(a -> a.getType() == EAccountType.Xmpp).get(0);

        CallsTest.dial("1234");
        UserDriver.tapId(R.id.dialer_fab);
        UserDriver.idle(20);
        UserDriver.tapId(R.id.call_screen_hangup);
        // A server id of 0 means the entry is not synced yet; the id is kept to prove the
        // refetched entry is the same one.
        UserDriver.waitFor("the call synced: the server gave it an id", () -> localHistory().size() == 1 && localHistory().get(0).getServerId() != 0);
        long callServerId = localHistory().get(0).getServerId();

        UserDriver.tap(UserDriver.described("Messaging"));
        MessagingTest.bobWrites(xmpp.getSdkXmppAccount(), "Hello Alice");
        UserDriver.tapText("Hello Alice");
        ImData imData = BriaGraph.INSTANCE.getImData();
        long conversationId = MessagingTest.query(() -> imData.getAllConversationsByType(ChatType.XMPP)).get(0).getId();
        View conversation = UserDriver.findId(R.id.conversation_screen_recycler_view);
        UserDriver.waitFor("the message read", () -> {
            // The rows are laid out on each check so the shown message is bound and can be marked
            // read.
            UserDriver.layout(conversation);
            return MessagingTest.query(() -> imData.getLastMessageForConversation(conversationId)).isRead();
        });
        UserDriver.type(R.id.message_text_input, "Hi Bob");
        UserDriver.tapId(R.id.send_message);
        ImLocalStorage storage = imData.getLocalStorage();
        // Both messages must carry server ids, and the conversation's sync requests must have
        // drained, before the local copy is wiped.
        UserDriver.waitFor("both messages synced and the conversation's read mark answered", () -> syncedMessages().size() == 2
                && MessagingTest.query(() -> storage.getSyncDao().getAllRequestsByRecordId(conversationId, RecordType.CONVERSATION)).isEmpty());
        UserDriver.current().onBackPressed();
        UserDriver.idle();

        // The history on this device is lost (as after a reinstall); the user logs out and in again.
        MessagingTest.query(() -> {
            // Deletes the owner's call log rows outright, so only the server can bring the entry
            // back.
            BriaGraph.INSTANCE.getCallLogDatabase().hardDeleteDao().deleteAll(BriaGraph.INSTANCE.getSettings().getOwner());
            for (ImConversationData c : storage.getAllConversations()) {
                storage.removeMessagesBlocking(storage.getAllMessagesForConversation(c.getId(), true));
                storage.physicalRemoveConversation(c);
            }
            // MessagingTest.query needs a return value; this block has none.
            return null;
        });
        UserDriver.menu(R.id.default_menu_logout);
        // Logging out must show the login screen, where logIn types the same URL again.
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("LOGIN_SCREEN"));
        logIn(url);

        UserDriver.waitFor("the history fetched back", () -> localHistory().size() == 1 && syncedMessages().size() == 2);
        // The same server id shows the entry came back from the server.
        assertEquals(callServerId, localHistory().get(0).getServerId());
        CallHistoryTest.openTab(R.string.tTabCallHistory);
        assertTrue(CallHistoryTest.historyTexts().toString(), CallHistoryTest.historyTexts().contains("1234"));
        // The incoming message keeps the read mark the conversation got before the wipe.
        assertTrue("the conversation stays read", synced("Hello Alice").isRead());
        UserDriver.tap(UserDriver.described("Messaging"));
        UserDriver.waitFor("the conversation listed", () -> {
            // Lays out the list on each check so the last message's row is bound before the texts
            // are read.
            UserDriver.layout(UserDriver.findId(R.id.conversation_list_screen_recycler_view));
            return UserDriver.texts().contains("Hi Bob");
        });
        // findId gives null here when no unread badge view exists in the list.
        assertNull("no unread badge", UserDriver.findId(R.id.conv_list_item_unread_messages));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** A brand that logs in by provisioning and has remote sync among its features (its branding raw file). */
    @Implements(Resources.class)
    public static class Brand extends UserDriver.BrandResources {
        @Override
        protected String branding() {
            // Provisioning brings the login screen first, as logIn needs, and remote sync is the
            // brand's side of the feature the document turns on.
            return "{ \"FeatureProvisioning\": true, \"FeatureRemoteSync\": true }";
        }
    }
}
