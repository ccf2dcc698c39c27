// Stands in for the SIP/XMPP SDK: one chat room on the account's room service (XmppApiMultiUserChat). Joining makes
// or enters the room (an empty name gets a unique one, as the service names an instant room), the creator is its
// owner, the configuration form is the service's standard one, and the room reflects each sent message back to its
// occupants; another occupant's message comes by a test's own call (XmppApiMultiUserChat.raiseMessage).
package com.rendator.sdk;

import com.rendator.sdk.pb.Xmppmultiuserchat;
import com.rendator.sdk.pb.Xmppmultiuserchat.XmppMultiUserChatEvents;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppMultiUserChat {
    // Affiliation and role codes of the room's occupants.
    static final int AFFILIATION_OWNER = 1;
    static final int ROLE_MODERATOR = 1;
    // The fields of the service's room configuration form (XEP-0045 muc#roomconfig).
    static final String[] CONFIG_FIELDS = {"muc#roomconfig_roomname", "muc#roomconfig_roomdesc",
            "muc#roomconfig_membersonly", "muc#roomconfig_persistentroom", "muc#roomconfig_publicroom"};

    private final XmppApiMultiUserChat mApi;
    private final int mHandle = SipPhone.newHandle();
    private final Map<String, Integer> mAffiliations = new ConcurrentHashMap<>();
    private String mRoom;
    private String mName = "";
    private String mNickname;
    private String mSubject = "";
    private boolean mJoined;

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

    /** Enters the room as nickname: the handlers get this occupant's state (owner of a new room), the room ready and its state. */
    public void join(boolean isInstantRoom, boolean requestHistory, String nickname, String password, String historySince, List<?> history) {
        boolean isNew = mRoom == null || mRoom.isEmpty();
        if (isNew) {
            mRoom = "room" + mHandle + "@" + mApi.service();
            mApi.roomCreated(mRoom, mName);
        }
        enter(nickname, isNew);
    }

    public void accept(String nickname, String historySince, List<?> history) {
        enter(nickname, false);
    }

    private void enter(String nickname, boolean isNew) {
        mNickname = nickname;
        mJoined = true;
        mApi.joined(mRoom, this);
        Xmppmultiuserchat.XmppMultiUserChatParticipantState self = new Xmppmultiuserchat.XmppMultiUserChatParticipantState()
                .setNickname(nickname).setAffiliation(isNew ? AFFILIATION_OWNER : 0).setRole(ROLE_MODERATOR);
        XmppMultiUserChatEvents.ParticipantSelfUpdatedEvent selfEvent = new XmppMultiUserChatEvents.ParticipantSelfUpdatedEvent().setState(self);
        XmppMultiUserChatEvents.MultiUserChatReadyEvent ready = new XmppMultiUserChatEvents.MultiUserChatReadyEvent()
                .setIsNewRoom(isNew).setRoomJid(mRoom);
        XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent state = stateEvent(isNew);
        mApi.getAccount().getPhone().answer(() -> {
            mApi.deliver(h -> h.onParticipantSelfUpdated(this, selfEvent));
            mApi.deliver(h -> h.onMultiUserChatReady(this, ready));
            mApi.deliver(h -> h.onMultiUserChatRoomStateChanged(this, state));
        });
    }

    private XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent stateEvent(boolean createdBySelf) {
        return new XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent().setState(
                new Xmppmultiuserchat.XmppMultiUserChatRoomState().setName(mName).setSubject(mSubject)
                        .setIsReady(true).setIsCreatedBySelf(createdBySelf).setIsPersistent(true));
    }

    public void decline(String reason) {
        mJoined = false;
    }

    public void leave(String reason) {
        mJoined = false;
    }

    public void destroy(String reason, String alternateRoom, String password) {
        mJoined = false;
    }

    /** Asks the server for the room's info; returns the request id (the room state comes with joining). */
    public int getRoomInfo() {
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

    /** Applies the filled-out form: the room takes its name; the handlers get the new room state. */
    public void setConfigurations(Xmppmultiuserchat.XmppDataForm form) {
        for (Xmppmultiuserchat.XmppDataFormField field : form.fields) {
            if (CONFIG_FIELDS[0].equals(field.name) && field.values.length > 0) {
                mName = field.values[0];
                mApi.roomCreated(mRoom, mName);
            }
        }
        XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent state = stateEvent(true);
        mApi.getAccount().getPhone().answer(() -> mApi.deliver(h -> h.onMultiUserChatRoomStateChanged(this, state)));
    }

    public void requestList(int listType) {
    }

    public void changeSubject(String subject) {
        mSubject = subject == null ? "" : subject;
        XmppMultiUserChatEvents.MultiUserChatSubjectChangedEvent event = new XmppMultiUserChatEvents.MultiUserChatSubjectChangedEvent().setSubject(mSubject);
        mApi.getAccount().getPhone().answer(() -> mApi.deliver(h -> h.onMultiUserChatSubjectChanged(this, event)));
    }

    public void changeJidAffiliation(String jid, int affiliation, String reason) {
        mAffiliations.put(jid, affiliation);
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
