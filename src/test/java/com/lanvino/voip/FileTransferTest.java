package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvino.common.controller.im.ImData;
import com.lanvino.common.controller.im.roomdb.entities.ChatType;
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData;
import com.lanvino.common.modules.BriaGraph;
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

/** File transfer: two files sent from the conversation's file picker, and one received. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    /** The name of the file a message carries, or null. */
    private static String name(InstantMessageData message) {
        return message.getFilePath() == null ? null : new File(message.getFilePath()).getName();
    }

    /**
     * From a conversation with bob the user picks two files on the device in the file picker and
     * sends them (the transfer reads each and both complete), then bob sends one, the user accepts
     * it, and it is saved.
     */
    @Test
    public void sendAndReceiveAFile() throws Exception {
        UserDriver.start();
        XmppAccount sdk = MessagingTest.xmppAccountRegistered().getSdkXmppAccount();
        // two files on the device
        File root = ExternalStorage.Companion.getRootStoragePath(UserDriver.app());
        Files.write(new File(root, "budget.csv").toPath(), "rent,900".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "plan.txt").toPath(), "meeting at ten".getBytes(StandardCharsets.UTF_8));

        UserDriver.current().onBackPressed();
        UserDriver.idle();
        UserDriver.tap(UserDriver.described("Messaging"));
        MessagingTest.bobWrites(sdk, "Hello Alice");
        UserDriver.tapText("Hello Alice");
        ImData imData = BriaGraph.INSTANCE.getImData();
        long conversation = imData.getAllConversationsByType(ChatType.XMPP).get(0).getId();

        UserDriver.tapId(R.id.add_file);
        UserDriver.tapId(R.id.compose_message_send_doc);
        // the picker asks for the storage permission; the user allows it
        UserDriver.tapId(R.id.missing_permission_error_state_request_button);
        UserDriver.grantRequestedPermissions();
        UserDriver.idle();
        UserDriver.waitFor("the device's files", () -> {
            UserDriver.layout(UserDriver.findId(R.id.file_picker_screen_list));
            return UserDriver.findText("plan.txt") != null;
        });
        // both picked together and sent in one transfer
        UserDriver.tapText("budget.csv");
        UserDriver.layout(UserDriver.findId(R.id.file_picker_screen_list));
        UserDriver.tapText("plan.txt");
        UserDriver.tapId(R.id.file_picker_screen_item_check);
        UserDriver.waitFor("budget.csv and plan.txt sent", () -> {
            InstantMessageData last = imData.getLastMessageForConversation(conversation);
            InstantMessageData before = imData.getMessageById(last.getId() - 1);
            return new HashSet<>(Arrays.asList(name(last), name(before))).equals(Set.of("budget.csv", "plan.txt"))
                    && last.getFileTransferState() == 100 && before.getFileTransferState() == 100;
        });

        // the network's side: bob sends a file
        XmppApiFileTransfer.get(sdk).raiseIncomingTransfer("bob@localhost", "agenda.txt", "1. budget".getBytes(StandardCharsets.UTF_8));
        sdk.getPhone().flushEvents();
        UserDriver.waitFor("the offer", () -> {
            UserDriver.layout(UserDriver.findId(R.id.conversation_screen_recycler_view));
            return UserDriver.findId(R.id.im_item_accept_button) != null;
        });
        UserDriver.tapId(R.id.im_item_accept_button);
        // saving it asks for the storage write permission; the user allows it
        UserDriver.grantRequestedPermissions();
        UserDriver.idle();
        UserDriver.waitFor("agenda.txt received", () -> imData.getLastMessageForConversation(conversation).getFileTransferState() == 100);
        // saved where the program keeps received files of its kind
        File received = ExternalStorage.Companion.getFile(UserDriver.app(), imData.getLastMessageForConversation(conversation).getFilePath());
        assertEquals("1. budget", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
