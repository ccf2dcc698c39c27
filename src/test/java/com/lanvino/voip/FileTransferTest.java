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

/** File transfer: a file sent from the conversation's file picker, and one received. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    /**
     * From a conversation with bob the user sends a file on the device through the file picker (the
     * transfer reads it and completes), then bob sends one, the user accepts it, and it is saved.
     */
    @Test
    public void sendAndReceiveAFile() throws Exception {
        UserDriver.start();
        XmppAccount sdk = MessagingTest.xmppAccountRegistered().getSdkXmppAccount();
        // a file on the device
        File notes = new File(ExternalStorage.Companion.getRootStoragePath(UserDriver.app()), "notes.txt");
        Files.write(notes.toPath(), "meeting at ten".getBytes(StandardCharsets.UTF_8));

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
            return UserDriver.findText("notes.txt") != null;
        });
        UserDriver.tapText("notes.txt");
        UserDriver.tapId(R.id.file_picker_screen_item_check);
        UserDriver.waitFor("notes.txt sent", () -> {
            InstantMessageData last = imData.getLastMessageForConversation(conversation);
            return last.getFilePath() != null && last.getFilePath().endsWith("notes.txt") && last.getFileTransferState() == 100;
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
