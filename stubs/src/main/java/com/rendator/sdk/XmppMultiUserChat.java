// Stands in for the SIP/XMPP SDK: one chat room on the account's room service (XmppApiMultiUserChat). Joining makes
// or enters the room (an empty name gets a unique one, as the service names an instant room), the creator is its
// owner, the configuration form is the service's standard one and sets the room's name, description and type, and
// the room reflects each sent message back to its occupants. The room's state, occupants and affiliations are the
// service's (Room), so every chat on the same room sees them: room info and the owner and member lists are answered
// from them. Another occupant's message comes by a test's own call (XmppApiMultiUserChat.raiseMessage).
package com.rendator.sdk;

import com.rendator.sdk.pb.Xmppmultiuserchat;
import com.rendator.sdk.pb.Xmppmultiuserchat.XmppMultiUserChatEvents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class XmppMultiUserChat {
    // Affiliation codes as the callers give them (none, member, owner), and the role of an occupant.
    static final int AFFILIATION_NONE = 0;
    static final int AFFILIATION_MEMBER = 2;
    static final int AFFILIATION_OWNER = 3;
    static final int ROLE_MODERATOR = 1;
    // The lists a caller asks for (requestList): the member list and the owner list.
    static final int LIST_MEMBERS = 2;
    static final int LIST_OWNERS = 4;
    // The fields of the service's room configuration form (XEP-0045 muc#roomconfig).
    static final String[] CONFIG_FIELDS = {"muc#roomconfig_roomname", "muc#roomconfig_roomdesc",
            "muc#roomconfig_membersonly", "muc#roomconfig_persistentroom", "muc#roomconfig_publicroom"};

    /** A room of the service: its configuration, subject and creation date, its occupants by nickname and the affiliations by bare jid. */
    static final class Room {
        final String jid;
        final String creation;
        volatile String name = "";
        volatile String description = "";
        volatile String subject = "";
        volatile boolean membersOnly = true;
        volatile boolean persistent = true;
        volatile boolean isPublic;
        final Map<String, String> occupants = new ConcurrentHashMap<>();
        final Map<String, Integer> affiliations = new ConcurrentHashMap<>();

        Room(String jid) {
            this.jid = jid;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            creation = format.format(new Date());
        }
    }

    private final XmppApiMultiUserChat mApi;
    private final int mHandle = SipPhone.newHandle();
    private String mRoom;
    private String mNickname;

    XmppMultiUserChat(XmppApiMultiUserChat api, String room) {
        mApi = api;
        mRoom = room;
    }

    public int handle() {
        return mHandle;
    }

    public XmppApiMultiUserChat getApi() {
        return mApi;
    }

    /**
     * Enters the room as nickname: the handlers get this occupant's state (owner of a new room), the room ready, its
     * state and each other occupant present.
     */
    public void join(boolean isInstantRoom, boolean requestHistory, String nickname, String password, String historySince, List<?> history) {
        boolean isNew = mRoom == null || mRoom.isEmpty() || mApi.room(mRoom) == null;
        if (mRoom == null || mRoom.isEmpty()) {
            mRoom = "room" + mHandle + "@" + mApi.service();
        }
        if (isNew) {
            mApi.roomCreated(mRoom).affiliations.put(mApi.self(), AFFILIATION_OWNER);
        }
        enter(nickname, isNew);
    }

    public void accept(String nickname, String historySince, List<?> history) {
        enter(nickname, false);
    }

    private void enter(String nickname, boolean isNew) {
        Room room = mApi.room(mRoom);
        String self = mApi.self();
        mNickname = nickname;
        mApi.joined(mRoom, this);
        room.occupants.put(nickname, self);
        Xmppmultiuserchat.XmppMultiUserChatParticipantState selfState = new Xmppmultiuserchat.XmppMultiUserChatParticipantState()
                .setNickname(nickname).setJid(self).setAffiliation(room.affiliations.getOrDefault(self, AFFILIATION_NONE)).setRole(ROLE_MODERATOR);
        XmppMultiUserChatEvents.ParticipantSelfUpdatedEvent selfEvent = new XmppMultiUserChatEvents.ParticipantSelfUpdatedEvent().setState(selfState);
        XmppMultiUserChatEvents.MultiUserChatReadyEvent ready = new XmppMultiUserChatEvents.MultiUserChatReadyEvent()
                .setIsNewRoom(isNew).setRoomJid(mRoom);
        XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent state = stateEvent(room);
        mApi.getAccount().getPhone().answer(() -> {
            mApi.deliver(h -> h.onParticipantSelfUpdated(this, selfEvent));
            mApi.deliver(h -> h.onMultiUserChatReady(this, ready));
            mApi.deliver(h -> h.onMultiUserChatRoomStateChanged(this, state));
            room.occupants.forEach((occupant, jid) -> {
                if (!occupant.equals(nickname)) {
                    XmppMultiUserChatEvents.ParticipantAddedEvent added = new XmppMultiUserChatEvents.ParticipantAddedEvent().setNickname(occupant)
                            .setState(new Xmppmultiuserchat.XmppMultiUserChatParticipantState().setNickname(occupant).setJid(jid)
                                    .setAffiliation(room.affiliations.getOrDefault(jid, AFFILIATION_NONE)));
                    mApi.deliver(h -> h.onParticipantAdded(this, added));
                }
            });
        });
    }

    private XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent stateEvent(Room room) {
        return new XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent().setState(
                new Xmppmultiuserchat.XmppMultiUserChatRoomState().setName(room.name).setDescription(room.description)
                        .setSubject(room.subject).setCreation(room.creation).setIsReady(true)
                        .setIsCreatedBySelf(room.affiliations.getOrDefault(mApi.self(), AFFILIATION_NONE) == AFFILIATION_OWNER)
                        .setIsPersistent(room.persistent).setIsPublic(room.isPublic).setIsOpen(!room.membersOnly));
    }

    public void decline(String reason) {
    }

    public void leave(String reason) {
        Room room = mApi.room(mRoom);
        if (room != null && mNickname != null) {
            room.occupants.remove(mNickname);
        }
    }

    public void destroy(String reason, String alternateRoom, String password) {
        mApi.roomDestroyed(mRoom);
    }

    /** Asks the service for the room's info; returns the request id. The handlers get the room's state, or an empty one for no such room. */
    public int getRoomInfo() {
        Room room = mApi.room(mRoom);
        XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent state = room != null ? stateEvent(room)
                : new XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent().setState(new Xmppmultiuserchat.XmppMultiUserChatRoomState());
        mApi.getAccount().getPhone().answer(() -> mApi.deliver(h -> h.onMultiUserChatRoomStateChanged(this, state)));
        return SipPhone.newHandle();
    }

    /** Asks for the room's configuration form: the handlers get the service's standard form. */
    public void requestConfigurations() {
        Xmppmultiuserchat.XmppDataForm form = new Xmppmultiuserchat.XmppDataForm();
        form.fields = new Xmppmultiuserchat.XmppDataFormField[CONFIG_FIELDS.length];
        for (int i = 0; i < CONFIG_FIELDS.length; i++) {
            form.fields[i] = new Xmppmultiuserchat.XmppDataFormField();
            form.fields[i].name = CONFIG_FIELDS[i];
        }
        XmppMultiUserChatEvents.MultiUserChatConfigurationRequestedEvent event =
                new XmppMultiUserChatEvents.MultiUserChatConfigurationRequestedEvent().setXmppDataForm(form);
        mApi.getAccount().getPhone().answer(() -> mApi.deliver(h -> h.onMultiUserChatConfigurationRequested(this, event)));
    }

    /** Applies the filled-out form: the room takes its name, description and type; the handlers get the new room state. */
    public void setConfigurations(Xmppmultiuserchat.XmppDataForm form) {
        Room room = mApi.room(mRoom);
        if (room == null) {
            return;
        }
        for (Xmppmultiuserchat.XmppDataFormField field : form.fields) {
            String value = field.values.length > 0 ? field.values[0] : null;
            if (value == null) {
                continue;
            }
            if (CONFIG_FIELDS[0].equals(field.name)) {
                room.name = value;
            } else if (CONFIG_FIELDS[1].equals(field.name)) {
                room.description = value;
            } else if (CONFIG_FIELDS[2].equals(field.name)) {
                room.membersOnly = "1".equals(value);
            } else if (CONFIG_FIELDS[3].equals(field.name)) {
                room.persistent = "1".equals(value);
            } else if (CONFIG_FIELDS[4].equals(field.name)) {
                room.isPublic = "1".equals(value);
            }
        }
        XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent state = stateEvent(room);
        mApi.getAccount().getPhone().answer(() -> mApi.deliver(h -> h.onMultiUserChatRoomStateChanged(this, state)));
    }

    /** Asks for the member list (LIST_MEMBERS) or the owner list (LIST_OWNERS): the handlers get the jids with that affiliation. */
    public void requestList(int listType) {
        int affiliation = listType == LIST_OWNERS ? AFFILIATION_OWNER : listType == LIST_MEMBERS ? AFFILIATION_MEMBER : -1;
        XmppMultiUserChatEvents.MultiUserChatListRequestedEvent event = new XmppMultiUserChatEvents.MultiUserChatListRequestedEvent()
                .setXmppMultiUserChatListType(listType);
        Room room = mApi.room(mRoom);
        if (room == null) {
            return;
        }
        room.affiliations.forEach((jid, value) -> {
            if (value == affiliation) {
                event.addConfigurationsListItems(new Xmppmultiuserchat.XmppMultiUserChatConfigurationsListItem().setJid(jid));
            }
        });
        mApi.getAccount().getPhone().answer(() -> mApi.deliver(h -> h.onMultiUserChatListRequested(this, event)));
    }

    public void changeSubject(String subject) {
        String value = subject == null ? "" : subject;
        Room room = mApi.room(mRoom);
        if (room == null) {
            return;
        }
        room.subject = value;
        XmppMultiUserChatEvents.MultiUserChatSubjectChangedEvent event = new XmppMultiUserChatEvents.MultiUserChatSubjectChangedEvent().setSubject(value);
        mApi.getAccount().getPhone().answer(() -> mApi.deliver(h -> h.onMultiUserChatSubjectChanged(this, event)));
    }

    public void changeJidAffiliation(String jid, int affiliation, String reason) {
        Room room = mApi.room(mRoom);
        if (room != null) {
            room.affiliations.put(jid, affiliation);
        }
    }

    public void invite(String jid, String reason) {
    }

    public void setIsComposingMessage(int refreshSeconds, int idleSeconds) {
    }

    /** Sends a message to the room; returns its sequence id. The handlers get "sent", then the room's copy of it. */
    public int sendMessage(String plain, String html) {
        int message = SipPhone.newHandle();
        String messageId = "muc-" + message;
        XmppMultiUserChatEvents.SendMessageSuccessEvent sent = new XmppMultiUserChatEvents.SendMessageSuccessEvent()
                .setMessage(message).setMessageId(messageId);
        XmppMultiUserChatEvents.MultiUserChatNewMessageEvent copy = newMessage(messageId, mNickname, plain);
        mApi.getAccount().getPhone().answer(() -> {
            mApi.deliver(h -> h.onSendMessageSuccess(this, sent));
            mApi.deliver(h -> h.onMultiUserChatNewMessage(this, copy));
        });
        return message;
    }

    /** Another occupant, nickname, writes to the room: the handlers get the message. */
    void raiseMessage(String nickname, String plain) {
        XmppMultiUserChatEvents.MultiUserChatNewMessageEvent event = newMessage("muc-" + SipPhone.newHandle(), nickname, plain);
        mApi.deliver(h -> h.onMultiUserChatNewMessage(this, event));
    }

    private static XmppMultiUserChatEvents.MultiUserChatNewMessageEvent newMessage(String messageId, String nickname, String plain) {
        long now = System.currentTimeMillis();
        return new XmppMultiUserChatEvents.MultiUserChatNewMessageEvent().setMessageId(messageId).setNickname(nickname)
                .setPlain(plain).setTimestamp(now / 1000).setMillisecond((int) (now % 1000));
    }
}
