package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvino.common.controller.im.roomdb.ChatRepoImpl;
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom;
import com.lanvino.common.controller.im.roomdb.entities.Message;
import com.lanvino.common.controller.im.storiodb.entities.ImStatusData;
import com.lanvino.common.modules.BriaGraph;
import com.rendator.sdk.XmppAccount;
import com.rendator.sdk.XmppApiMultiUserChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat rooms: a room created from the Rooms tab, a message out and one in. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    /**
     * From the Rooms tab the user creates a room (the room service of the account's server makes
     * it), writes to it (the room reflects the message, which counts as sent), and another
     * occupant's message arrives in it.
     */
    @Test
    public void createRoomWithMessageOutAndIn() throws Exception {
        UserDriver.start();
        XmppAccount sdk = MessagingTest.xmppAccountRegistered().getSdkXmppAccount();
        UserDriver.current().onBackPressed();
        UserDriver.idle();
        UserDriver.tap(UserDriver.described("Messaging"));
        UserDriver.tapText("Rooms");
        UserDriver.tapId(R.id.fab_plus);
        UserDriver.tapId(R.id.fab_create_room);
        UserDriver.type(R.id.chat_room_conf_name, "Team");
        UserDriver.menu(R.id.mi_edit_save);
        ChatRepoImpl rooms = BriaGraph.INSTANCE.getImData().getChatRepo();
        UserDriver.waitFor("the room", () -> rooms.getAllChatRooms().size() == 1);
        ChatRoom room = rooms.getAllChatRooms().get(0);
        assertEquals("Team", room.getName());
        UserDriver.waitFor("the room's conversation", () -> UserDriver.screens().contains("CONVERSATION"));

        UserDriver.type(R.id.message_text_input, "Hello team");
        UserDriver.tapId(R.id.send_message);
        UserDriver.waitFor("the message sent", () -> {
            Message last = MessagingTest.query(() -> rooms.getLastMessageForChatRoom(room.getId()));
            return last != null && "Hello team".equals(last.getText()) && last.getStatus() == ImStatusData.OUTGOING_SENT;
        });

        XmppApiMultiUserChat.get(sdk).raiseMessage(room.getChatKey().getUserAtDomain(), "bob", "Hi all");
        sdk.getPhone().flushEvents();
        UserDriver.waitFor("bob's message", () -> {
            Message last = MessagingTest.query(() -> rooms.getLastMessageForChatRoom(room.getId()));
            return last != null && "Hi all".equals(last.getText()) && last.getRemoteAddress().startsWith("bob@");
        });
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
