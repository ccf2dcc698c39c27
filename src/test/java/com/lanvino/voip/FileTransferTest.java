/*
 * Drives the app through UserDriver under Robolectric to cover file transfer in both directions
 * over one XMPP conversation with bob. The account comes from MessagingTest.xmppAccountRegistered,
 * and bob's first message creates the conversation. Its id is then looked up once and reused by
 * every later database check. Sending goes through the file picker and is confirmed from the
 * message store. Receiving raises offers on the SDK side, then checks the conversation row, the
 * IM-channel notification found by offerNotification, and the saved file. Each offer must show in
 * both places before it is acted on.
 */
package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.lanvino.common.controller.im.ImData;
import com.lanvino.common.controller.im.roomdb.entities.ChatType;
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.notification.NotificationChannelId;
import com.lanvino.common.storage.ExternalStorage;
import com.rendator.sdk.XmppAccount;
import com.rendator.sdk.XmppApiFileTransfer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** File transfer: two files sent from the conversation's file picker, one received, one declined. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    @After
    public void stopServer() {
        // Provisioning is served anew by each test, so it is stopped after each one to leave
        // nothing running for the next.
        UserDriver.stopProvisioning();
    }

    /** The shown notification of a file offered (it offers Decline), or null. */
    private static Notification offerNotification() {
        // Only IM-channel notifications are looked at; those of other channels never count as
        // offers.
        for (Notification n : MessagingTest.notifications(NotificationChannelId.IM_CHANNEL_ID)) {
            // An offer is told apart from a plain message notification by its first action being
            // titled with the Decline string. contentEquals compares the String with the action's
            // CharSequence title.
            if (n.actions != null && n.actions.length > 0 && UserDriver.app().getString(R.string.tDecline).contentEquals(n.actions[0].title)) return n;
        }
        return null;
    }

    /** The name of the file a message carries, or null. */
    private static String name(InstantMessageData message) {
        // getName drops the directories, so the check holds wherever the file is stored; a message
        // without a path gives null, which never matches an expected name.
        return message.getFilePath() == null ? null : new File(message.getFilePath()).getName();
    }

    /**
     * From a conversation with bob the user picks two files on the device in the file picker and
     * sends them (the transfer reads each and both complete), then bob offers one (notified under his
     * name), the user accepts it, it is saved and its notification goes; a second offer declined
     * goes too.
     */
    @Test
    public void sendAndReceiveAFile() throws Exception {
        UserDriver.start();
        XmppAccount sdk = MessagingTest.xmppAccountRegistered().getSdkXmppAccount();
        // two files on the device
        File root = ExternalStorage.Companion.getRootStoragePath(UserDriver.app());
        // The files go into the root storage path, so the picker's listing of the device's files
        // can show them.
        Files.write(new File(root, "budget.csv").toPath(), "rent,900".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "plan.txt").toPath(), "meeting at ten".getBytes(StandardCharsets.UTF_8));

        // This leaves the screen the start left open and goes to the Messaging tab, as
        // MessagingTest.instantMessages does.
        UserDriver.current().onBackPressed();
        UserDriver.idle();
        UserDriver.tap(UserDriver.described("Messaging"));
        MessagingTest.bobWrites(sdk, "Hello Alice");
        UserDriver.tapText("Hello Alice");
        ImData imData = BriaGraph.INSTANCE.getImData();
        // get(0) relies on bob's message having made the only XMPP conversation.
        long conversation = imData.getAllConversationsByType(ChatType.XMPP).get(0).getId();

        UserDriver.tapId(R.id.add_file);
        UserDriver.tapId(R.id.compose_message_send_doc);
        // the picker asks for the storage permission; the user allows it
        UserDriver.tapId(R.id.missing_permission_error_state_request_button);
        UserDriver.grantRequestedPermissions();
        UserDriver.idle();
        // Rows are bound only when the list is laid out, so each poll lays it out again before
        // looking for plan.txt, which shows the listing has loaded.
        UserDriver.waitFor("the device's files", () -> {
            UserDriver.layout(UserDriver.findId(R.id.file_picker_screen_list));
            return UserDriver.findText("plan.txt") != null;
        });
        // both picked together and sent in one transfer
        UserDriver.tapText("budget.csv");
        // The list is laid out again after the first tap so that the second file's row is bound
        // before it is tapped.
        UserDriver.layout(UserDriver.findId(R.id.file_picker_screen_list));
        UserDriver.tapText("plan.txt");
        // The check button confirms both picked files at once.
        UserDriver.tapId(R.id.file_picker_screen_item_check);
        UserDriver.waitFor("budget.csv and plan.txt sent", () -> {
            InstantMessageData last = imData.getLastMessageForConversation(conversation);
            // This assumes the two sent files are the conversation's last two messages, with
            // adjacent ids. The set comparison accepts either order, and both must have reached
            // transfer state 100.
            InstantMessageData before = imData.getMessageById(last.getId() - 1);
            return new HashSet<>(Arrays.asList(name(last), name(before))).equals(Set.of("budget.csv", "plan.txt"))
                    && last.getFileTransferState() == 100 && before.getFileTransferState() == 100;
        });

        // the network's side: bob sends a file
        XmppApiFileTransfer.get(sdk).raiseIncomingTransfer("bob@localhost", "agenda.txt", "1. budget".getBytes(StandardCharsets.UTF_8));
        // Raising only queues the offer on the SDK side; flushEvents delivers it to the program.
        sdk.getPhone().flushEvents();
        UserDriver.waitFor("the offer, and its notification", () -> {
            UserDriver.layout(UserDriver.findId(R.id.conversation_screen_recycler_view));
            // Both the row's accept button and the notification must exist before the test goes
            // on, because the notification is checked next.
            return UserDriver.findId(R.id.im_item_accept_button) != null && offerNotification() != null;
        });
        // the notification names the sender (bob is no buddy here: his address), not the conversation's key
        assertEquals("bob@localhost", offerNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        UserDriver.tapId(R.id.im_item_accept_button);
        // saving it asks for the storage write permission; the user allows it once asked
        UserDriver.waitFor("agenda.txt received", () -> {
            // The write permission is asked only after the accept, at a moment the test cannot
            // know. Granting on every poll answers the request whenever it appears.
            UserDriver.grantRequestedPermissions();
            return imData.getLastMessageForConversation(conversation).getFileTransferState() == 100;
        });
        UserDriver.waitFor("the accepted offer's notification gone", () -> offerNotification() == null);
        // saved where the program keeps received files of its kind
        File received = ExternalStorage.Companion.getFile(UserDriver.app(), imData.getLastMessageForConversation(conversation).getFilePath());
        assertEquals("1. budget", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));

        // a second offer the user declines from the conversation (its row's Decline): it is declined, and its notification goes
        String decline = UserDriver.app().getString(R.string.tDecline);
        XmppApiFileTransfer.get(sdk).raiseIncomingTransfer("bob@localhost", "minutes.txt", "none".getBytes(StandardCharsets.UTF_8));
        sdk.getPhone().flushEvents();
        UserDriver.waitFor("the second offer", () -> {
            UserDriver.layout(UserDriver.findId(R.id.conversation_screen_recycler_view));
            // The Decline text found here is the new row's button; the first offer's row no longer
            // shows one once accepted.
            return UserDriver.findText(decline) != null && offerNotification() != null;
        });
        UserDriver.tapText(decline);
        UserDriver.waitFor("the offer declined and its notification gone", () -> offerNotification() == null
                && UserDriver.findText(decline) == null);
        assertEquals("minutes.txt", name(imData.getLastMessageForConversation(conversation)));
        // A declined offer never reaches state 100, the state every completed transfer above
        // reached.
        assertTrue(imData.getLastMessageForConversation(conversation).getFileTransferState() != 100);
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
