// Stands in for the SIP/XMPP SDK: chat rooms (XEP-0045) of an XMPP account, with the server's room service kept locally
// ("conference." + the account's domain): it is announced on connection, keeps the rooms made through it and answers the
// room list; another user's room (openRoom) and the other occupants' messages (raiseMessage) come by a test's own call.
package com.rendator.sdk;

import com.rendator.sdk.handler.XmppMultiUserChatHandler;
import com.rendator.sdk.pb.Xmpp;
import com.rendator.sdk.pb.Xmppmultiuserchat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class XmppApiMultiUserChat {
    private final XmppAccount mAccount;
    private final List<XmppMultiUserChatHandler> mHandlers = new CopyOnWriteArrayList<>();
    // The service's rooms by bare room jid, and the chat this account joined each with.
    private final Map<String, XmppMultiUserChat.Room> mRooms = new ConcurrentHashMap<>();
    private final Map<String, XmppMultiUserChat> mJoined = new ConcurrentHashMap<>();

    private XmppApiMultiUserChat(XmppAccount account) {
        mAccount = account;
        account.onConnected(() -> announce(mHandlers));
    }

    /** The room service of the account's server. */
    String service() {
        return "conference." + mAccount.getSettings().getDomain();
    }

    /** This account's bare jid, as the service knows its occupants. */
    String self() {
        Xmpp.XmppAccountSettings settings = mAccount.getSettings();
        return settings.getUsername() + "@" + settings.getDomain().replaceFirst(":\\d+$", "");
    }

    XmppMultiUserChat.Room room(String roomJid) {
        return roomJid == null ? null : mRooms.get(roomJid);
    }

    XmppMultiUserChat.Room roomCreated(String roomJid) {
        return mRooms.computeIfAbsent(roomJid, XmppMultiUserChat.Room::new);
    }

    void roomDestroyed(String roomJid) {
        mRooms.remove(roomJid);
        mJoined.remove(roomJid);
    }

    /**
     * Another user, owner, opens a public room named name on the service and stays in it (for tests, as the network's
     * side); returns the room's jid.
     */
    public String openRoom(String name, String owner) {
        XmppMultiUserChat.Room room = roomCreated("room" + SipPhone.newHandle() + "@" + service());
        room.name = name;
        room.isPublic = true;
        room.membersOnly = false;
        room.affiliations.put(owner, XmppMultiUserChat.AFFILIATION_OWNER);
        room.occupants.put(owner.substring(0, owner.indexOf('@')), owner);
        return room.jid;
    }

    void joined(String roomJid, XmppMultiUserChat chat) {
        mJoined.put(roomJid, chat);
    }

    /**
     * Another occupant, nickname, writes to the room roomJid this account is in (for tests, as the
     * network's side): the handlers get the message on that room's chat.
     */
    public void raiseMessage(String roomJid, String nickname, String plain) {
        mJoined.get(roomJid).raiseMessage(nickname, plain);
    }

    private void announce(List<XmppMultiUserChatHandler> handlers) {
        Xmppmultiuserchat.XmppMultiUserChatEvents.ServiceAvailabilityEvent event = new Xmppmultiuserchat.XmppMultiUserChatEvents.ServiceAvailabilityEvent();
        event.setAvailable(true);
        event.setService(service());
        XmppMultiUserChat service = new XmppMultiUserChat(this, service());
        for (XmppMultiUserChatHandler h : handlers) {
            h.onServiceAvailability(service, event);
        }
    }

    void deliver(Consumer<XmppMultiUserChatHandler> event) {
        mAccount.getPhone().post(() -> {
            for (XmppMultiUserChatHandler h : mHandlers) {
                event.accept(h);
            }
        });
    }

    /** The chat-room API of the account, or null for no account. */
    public static XmppApiMultiUserChat get(XmppAccount account) {
        if (account == null) {
            return null;
        }
        return account.getPhone().api(new ApiKey(XmppApiMultiUserChat.class, account), () -> new XmppApiMultiUserChat(account));
    }

    public XmppAccount getAccount() {
        return mAccount;
    }

    public List<XmppMultiUserChatHandler> getHandlers() {
        return mHandlers;
    }

    public void addHandler(XmppMultiUserChatHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
            // a handler added while connected learns the service the server announced
            if (mAccount.isConnected()) {
                mAccount.getPhone().post(() -> announce(List.of(handler)));
            }
        }
    }

    public void removeHandler(XmppMultiUserChatHandler handler) {
        mHandlers.remove(handler);
    }

    public XmppMultiUserChat createChat(String room) {
        return new XmppMultiUserChat(this, room);
    }

    /** Asks the service for its room list; returns the request id. The handlers get the rooms it keeps. */
    public int getRoomList() {
        Xmppmultiuserchat.XmppMultiUserChatEvents.RoomListRetrievedEvent event = new Xmppmultiuserchat.XmppMultiUserChatEvents.RoomListRetrievedEvent();
        mRooms.forEach((jid, room) -> event.addRooms(new Xmppmultiuserchat.XmppRoomListItem().setJid(jid).setName(room.name)));
        mAccount.getPhone().answer(() -> {
            for (XmppMultiUserChatHandler h : mHandlers) {
                h.onRoomListRetrieved(mAccount, event);
            }
        });
        return SipPhone.newHandle();
    }
}
