package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl;
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom;
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomNotificationLevel;
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState;
import com.lanvino.common.controller.im.roomdb.entities.Message;
import com.lanvino.common.controller.im.storiodb.entities.ImStatusData;
import com.lanvino.common.modules.BriaGraph;
import com.rendator.sdk.XmppAccount;
import com.rendator.sdk.XmppApiMultiUserChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Chat rooms: a room created from the Rooms tab with a member, a message out and one in; another user's room joined; a member removed, the room muted, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    @After
    public void stopServer() {
        UserDriver.stopProvisioning();
    }

    /** Waits until the program's IM worker has run what was queued on it so far. */
    private static void imWorkerDone() throws Exception {
        BriaGraph.INSTANCE.getImExecutorService().submit(() -> { }).get();
    }

    /**
     * Waits for a joined-rooms sync: the list kept in the account's private storage is read back (an
     * event of the SDK, after the server's round trip), applied on the IM worker, and shown.
     */
    private static void joinedRoomsSynced(XmppAccount sdk) throws Exception {
        UserDriver.idle();
        imWorkerDone();
        sdk.getPhone().flushEvents();
        imWorkerDone();
        UserDriver.idle();
    }

    private static ChatRoom room(ChatRepoImpl rooms, String jid) {
        for (ChatRoom room : rooms.getAllChatRooms()) if (room.getChatKey().getUserAtDomain().equals(jid)) return room;
        return null;
    }

    /**
     * Chooses an item of the menu of the tool bar that a screen's layout includes (join, members,
     * notification settings inside their own bar; the push-to-talk-only channels): taps its overflow
     * button, then the item in the menu that opens.
     */
    static void chooseFromIncludedToolbar(int itemId) throws Exception {
        Toolbar bar = (Toolbar) UserDriver.findId(R.id.screen_toolbar_left);
        ArrayList<View> more = new ArrayList<>();
        bar.findViewsWithText(more, UserDriver.app().getString(androidx.appcompat.R.string.abc_action_menu_overflow_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        UserDriver.tap(more.get(0));
        UserDriver.tapText(bar.getMenu().findItem(itemId).getTitle().toString());
    }

    /**
     * From the Rooms tab the user creates a room with bob, a buddy, chosen as a member (the room
     * service of the account's server makes it), writes to it (the room reflects the message,
     * which counts as sent), and another occupant's message arrives in it; a message mentioning bob
     * by his user name shows his name. Then the user joins
     * bob's room from the join screen; after the joined-rooms sync both rooms stay online. From
     * the first room's details: its members, where bob is removed from his row's actions; its
     * notifications, muted; the room renamed and given a description: the same room holds
     * them. Last, the user deletes it from its details: it is gone from the Rooms tab.
     */
    @Test
    public void createJoinAndEditRooms() throws Exception {
        UserDriver.start();
        Account account = MessagingTest.xmppAccountRegistered();
        XmppAccount sdk = account.getSdkXmppAccount();
        // the network's side: the server pushes bob onto alice's roster (added from another of her devices)
        account.getSdkXmppObjects().getXmppRoster().addRosterItem("bob@localhost", "Bob", null);
        sdk.getPhone().flushEvents();
        UserDriver.waitFor("bob a buddy", () -> BriaGraph.INSTANCE.getXmppBuddies().getAllBuddies().size() == 1);
        UserDriver.current().onBackPressed();
        UserDriver.idle();
        UserDriver.tap(UserDriver.described("Messaging"));
        UserDriver.tapText("Rooms");
        UserDriver.tapId(R.id.fab_plus);
        UserDriver.tapId(R.id.fab_create_room);
        UserDriver.type(R.id.chat_room_conf_name, "Team");
        UserDriver.tapId(R.id.chat_room_conf_members_add);
        UserDriver.waitFor("bob in the members picker", () -> {
            UserDriver.layout(UserDriver.findId(R.id.chat_room_members_picker_screen_recycler));
            return UserDriver.findText("Bob") != null;
        });
        UserDriver.tapText("Bob");
        UserDriver.menu(R.id.picker_screen_menu_item_done);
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
        // another occupant mentions bob by his user name: the message shows him by his name
        XmppApiMultiUserChat.get(sdk).raiseMessage(room.getChatKey().getUserAtDomain(), "carol", "@bob see this");
        sdk.getPhone().flushEvents();
        UserDriver.waitFor("bob's mention by name", () -> UserDriver.findText("@Bob see this") != null);
        // the user types "@bo" in the composer: the member whose name starts so is suggested
        UserDriver.type(R.id.message_text_input, "");
        AutoCompleteTextView compose = (AutoCompleteTextView) UserDriver.findId(R.id.message_text_input);
        compose.append("@bo"); // typed at the cursor, as a keyboard does
        UserDriver.waitFor("bob suggested", () -> compose.getAdapter().getCount() > 0 && "Bob".contentEquals(((TextView)
                compose.getAdapter().getView(0, null, (android.view.ViewGroup) compose.getParent()).findViewById(R.id.display_name)).getText()));
        UserDriver.type(R.id.message_text_input, "");

        // the network's side: bob opens a public room on the service; the user joins it from the join screen
        String lobby = XmppApiMultiUserChat.get(sdk).openRoom("Lobby", "bob@localhost");
        UserDriver.current().onBackPressed();
        UserDriver.idle();
        UserDriver.tapId(R.id.fab_plus);
        UserDriver.tapId(R.id.fab_join_room);
        UserDriver.waitFor("the service's rooms", () -> {
            UserDriver.layout(UserDriver.findId(R.id.join_room_screen_recycler_view));
            return UserDriver.findText("Lobby") != null;
        });
        UserDriver.tapText("Lobby");
        chooseFromIncludedToolbar(R.id.join_room_mi_add);
        UserDriver.waitFor("Lobby joined", () -> {
            ChatRoom joined = room(rooms, lobby);
            return joined != null && "Lobby".equals(joined.getName()) && joined.getState() == ChatRoomState.ACTIVE;
        });
        // the joined-rooms sync that the join starts
        joinedRoomsSynced(sdk);
        assertEquals(ChatRoomState.ACTIVE, room(rooms, lobby).getState());
        assertEquals(ChatRoomState.ACTIVE, rooms.getChatRoom(room.getId()).getState());

        // the first room's details: bob, a member, removed from the members list by his row's actions
        UserDriver.tapText("Team");
        UserDriver.menu(R.id.mi_chat_room_configuration);
        assertTrue(rooms.getChatRoom(room.getId()).getMembers().containsRemoteAddress("bob@localhost"));
        UserDriver.tapId(R.id.room_details_members_overlay);
        UserDriver.waitFor("bob in the members list", () -> {
            View list = UserDriver.findId(R.id.chat_room_members_screen_recycler_view);
            if (list != null) UserDriver.layout(list);
            return UserDriver.findText("Bob") != null;
        });
        UserDriver.tapId(R.id.chat_room_members_item_buddy_container);
        UserDriver.tapId(R.id.chat_room_members_item_action_remove);
        UserDriver.waitFor("bob removed", () -> !rooms.getChatRoom(room.getId()).getMembers().containsRemoteAddress("bob@localhost"));
        UserDriver.current().onBackPressed();
        UserDriver.idle();
        // its notifications muted
        UserDriver.tapId(R.id.room_details_notifications_overlay);
        UserDriver.tapId(R.id.chat_room_notification_settings_mute);
        chooseFromIncludedToolbar(R.id.mi_edit_save);
        UserDriver.waitFor("the room muted", () -> rooms.getChatRoom(room.getId()).getNotificationsLevel() == ChatRoomNotificationLevel.MUTE);
        UserDriver.waitFor("the room's details", () -> UserDriver.screens().contains("CHAT_ROOM_DETAILS_SCREEN"));
        // renamed and described
        UserDriver.tapId(R.id.room_details_edit);
        assertTrue(UserDriver.screens().toString(), UserDriver.screens().contains("CHAT_ROOM_EDIT_SCREEN"));
        UserDriver.waitFor("the room's fields", () -> "Team".equals(((TextView) UserDriver.findId(R.id.chat_room_edit_name)).getText().toString()));
        UserDriver.type(R.id.chat_room_edit_name, "Team A");
        UserDriver.type(R.id.chat_room_edit_description, "Plans for May");
        UserDriver.menu(R.id.mi_edit_save);
        UserDriver.waitFor("the room renamed", () -> {
            ChatRoom edited = rooms.getChatRoom(room.getId());
            return "Team A".equals(edited.getName()) && "Plans for May".equals(edited.getDescription());
        });
        assertEquals(2, rooms.getAllChatRooms().size());
        UserDriver.waitFor("the room's details", () -> UserDriver.screens().contains("CHAT_ROOM_DETAILS_SCREEN"));
        // deleted from its details: the user is back on the Rooms tab, where it is gone, also after
        // the joined-rooms sync that the delete starts (the server's round trip)
        UserDriver.tapId(R.id.room_details_leave_room_overlay);
        UserDriver.tapText("Yes");
        UserDriver.waitFor("the Rooms tab", () -> UserDriver.screens().contains("CONVERSATION_LIST"));
        joinedRoomsSynced(sdk);
        assertTrue(UserDriver.texts().toString(), UserDriver.findText("Lobby") != null && UserDriver.findText("Team A") == null);
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
