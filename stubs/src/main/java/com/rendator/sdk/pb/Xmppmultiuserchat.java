// Stands in for the SIP/XMPP SDK's Xmppmultiuserchat message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

/**
 * Unlike generated protobuf-java classes, which are immutable and are set through a Builder, each
 * message here is a plain mutable object. Its setters change it in place and return this for
 * chaining, and there is no parsing or serialization.
 */
public final class Xmppmultiuserchat {
  private Xmppmultiuserchat() {}
  public static class XmppMultiUserChatHistoryItem {
  }
  public static class XmppMultiUserChatRoomState {
    private String name = "";
    public String getName() { return name; }
    /**
     * Any setter here accepts null and stores it, so a later getter returns null; a protobuf
     * Builder setter would throw NullPointerException instead.
     */
    public XmppMultiUserChatRoomState setName(String value) { name = value; return this; }
    private String subject = "";
    public String getSubject() { return subject; }
    public XmppMultiUserChatRoomState setSubject(String value) { subject = value; return this; }
    private String description = "";
    public String getDescription() { return description; }
    public XmppMultiUserChatRoomState setDescription(String value) { description = value; return this; }
    private String creation = "";
    public String getCreation() { return creation; }
    public XmppMultiUserChatRoomState setCreation(String value) { creation = value; return this; }
    private boolean isReady = false;
    public boolean getIsReady() { return isReady; }
    public XmppMultiUserChatRoomState setIsReady(boolean value) { isReady = value; return this; }
    private boolean isCreatedBySelf = false;
    public boolean getIsCreatedBySelf() { return isCreatedBySelf; }
    public XmppMultiUserChatRoomState setIsCreatedBySelf(boolean value) { isCreatedBySelf = value; return this; }
    private boolean isPersistent = false;
    public boolean getIsPersistent() { return isPersistent; }
    public XmppMultiUserChatRoomState setIsPersistent(boolean value) { isPersistent = value; return this; }
    private boolean isPublic = false;
    public boolean getIsPublic() { return isPublic; }
    public XmppMultiUserChatRoomState setIsPublic(boolean value) { isPublic = value; return this; }
    private boolean isOpen = false;
    public boolean getIsOpen() { return isOpen; }
    public XmppMultiUserChatRoomState setIsOpen(boolean value) { isOpen = value; return this; }
    private boolean isModerated = false;
    /**
     * isModerated and anonymousMode have no setter, so in this stub they always read false and 0.
     */
    public boolean getIsModerated() { return isModerated; }
    private int anonymousMode = 0;
    public int getAnonymousMode() { return anonymousMode; }
  }
  public static class XmppMultiUserChatParticipantState {
    private String jid = "";
    public String getJid() { return jid; }
    public XmppMultiUserChatParticipantState setJid(String value) { jid = value; return this; }
    private String nickname = "";
    public String getNickname() { return nickname; }
    public XmppMultiUserChatParticipantState setNickname(String value) { nickname = value; return this; }
    private int affiliation = 0;
    public int getAffiliation() { return affiliation; }
    public XmppMultiUserChatParticipantState setAffiliation(int value) { affiliation = value; return this; }
    private int role = 0;
    public int getRole() { return role; }
    public XmppMultiUserChatParticipantState setRole(int value) { role = value; return this; }
    private boolean isBanned = false;
    public boolean getIsBanned() { return isBanned; }
    private boolean isKicked = false;
    public boolean getIsKicked() { return isKicked; }
    private boolean isRemoved = false;
    public boolean getIsRemoved() { return isRemoved; }
  }
  public static class XmppDataFormField {
    public int type = 0;
    public String name = "";
    public String label = "";
    public boolean required = false;
    public String[] values = new String[0];
  }
  public static class XmppDataForm {
    public int type = 0;
    public String title = "";
    public String[] instructions = new String[0];
    public XmppDataFormField[] fields = new XmppDataFormField[0];
  }
  public static class XmppMultiUserChatConfigurationsListItem {
    private String jid = "";
    public String getJid() { return jid; }
    public XmppMultiUserChatConfigurationsListItem setJid(String value) { jid = value; return this; }
  }
  public static class XmppRoomListItem {
    private String jid = "";
    public String getJid() { return jid; }
    public XmppRoomListItem setJid(String value) { jid = value; return this; }
    private String name = "";
    public String getName() { return name; }
    public XmppRoomListItem setName(String value) { name = value; return this; }
  }
  public static class XmppMultiUserChatEvents {
    public static class LocalUserLeftEvent {
      private int reason = 0;
      public int getReason() { return reason; }
    }
    public static class MultiUserChatConfigurationRequestedEvent {
      private XmppDataForm xmppDataForm;
      /**
       * An unset message field gives a fresh empty object on every call, so edits made to the
       * result are lost; protobuf instead returns its shared, immutable default instance.
       */
      public XmppDataForm getXmppDataForm() { return xmppDataForm != null ? xmppDataForm : new XmppDataForm(); }
      public MultiUserChatConfigurationRequestedEvent setXmppDataForm(XmppDataForm value) { xmppDataForm = value; return this; }
    }
    public static class MultiUserChatErrorEvent {
      private int type = 0;
      public int getType() { return type; }
      private String error = "";
      public String getError() { return error; }
    }
    public static class MultiUserChatInvitationDeclinedEvent {
    }
    public static class MultiUserChatInvitationReceivedEvent {
      private String room = "";
      public String getRoom() { return room; }
      private String jid = "";
      public String getJid() { return jid; }
      private long timeStamp = 0L;
      public long getTimeStamp() { return timeStamp; }
      private int millisecond = 0;
      public int getMillisecond() { return millisecond; }
    }
    public static class MultiUserChatListRequestedEvent {
      private int xmppMultiUserChatListType = 0;
      public int getXmppMultiUserChatListType() { return xmppMultiUserChatListType; }
      public MultiUserChatListRequestedEvent setXmppMultiUserChatListType(int value) { xmppMultiUserChatListType = value; return this; }
      private final java.util.List<XmppMultiUserChatConfigurationsListItem> configurationsListItems = new java.util.ArrayList<>();
      /**
       * The live ArrayList is returned, so callers can add to it directly; a protobuf message
       * returns an unmodifiable list here.
       */
      public java.util.List<XmppMultiUserChatConfigurationsListItem> getConfigurationsListItemsList() { return configurationsListItems; }
      public MultiUserChatListRequestedEvent addConfigurationsListItems(XmppMultiUserChatConfigurationsListItem value) { configurationsListItems.add(value); return this; }
    }
    public static class MultiUserChatNewMessageEvent {
      private String messageId = "";
      public String getMessageId() { return messageId; }
      public MultiUserChatNewMessageEvent setMessageId(String value) { messageId = value; return this; }
      private String nickname = "";
      public String getNickname() { return nickname; }
      public MultiUserChatNewMessageEvent setNickname(String value) { nickname = value; return this; }
      private String plain = "";
      public String getPlain() { return plain; }
      public MultiUserChatNewMessageEvent setPlain(String value) { plain = value; return this; }
      private long timestamp = 0L;
      public long getTimestamp() { return timestamp; }
      public MultiUserChatNewMessageEvent setTimestamp(long value) { timestamp = value; return this; }
      private int millisecond = 0;
      public int getMillisecond() { return millisecond; }
      public MultiUserChatNewMessageEvent setMillisecond(int value) { millisecond = value; return this; }
    }
    public static class MultiUserChatReadyEvent {
      private boolean isNewRoom = false;
      public boolean getIsNewRoom() { return isNewRoom; }
      public MultiUserChatReadyEvent setIsNewRoom(boolean value) { isNewRoom = value; return this; }
      private String roomJid = "";
      public String getRoomJid() { return roomJid; }
      public MultiUserChatReadyEvent setRoomJid(String value) { roomJid = value; return this; }
    }
    public static class MultiUserChatRoomStateChangedEvent {
      private XmppMultiUserChatRoomState state;
      public XmppMultiUserChatRoomState getState() { return state != null ? state : new XmppMultiUserChatRoomState(); }
      public MultiUserChatRoomStateChangedEvent setState(XmppMultiUserChatRoomState value) { state = value; return this; }
    }
    public static class MultiUserChatSubjectChangedEvent {
      private String subject = "";
      public String getSubject() { return subject; }
      public MultiUserChatSubjectChangedEvent setSubject(String value) { subject = value; return this; }
    }
    public static class ParticipantAddedEvent {
      private String nickname = "";
      public String getNickname() { return nickname; }
      public ParticipantAddedEvent setNickname(String value) { nickname = value; return this; }
      private XmppMultiUserChatParticipantState state;
      public XmppMultiUserChatParticipantState getState() { return state != null ? state : new XmppMultiUserChatParticipantState(); }
      public ParticipantAddedEvent setState(XmppMultiUserChatParticipantState value) { state = value; return this; }
    }
    public static class ParticipantChatStateEvent {
      private String jid = "";
      public String getJid() { return jid; }
      private String nickname = "";
      public String getNickname() { return nickname; }
      private int state = 0;
      public int getState() { return state; }
    }
    public static class ParticipantRemovedEvent {
      private String jid = "";
      public String getJid() { return jid; }
      private String nickname = "";
      public String getNickname() { return nickname; }
    }
    public static class ParticipantSelfUpdatedEvent {
      private XmppMultiUserChatParticipantState state;
      public XmppMultiUserChatParticipantState getState() { return state != null ? state : new XmppMultiUserChatParticipantState(); }
      public ParticipantSelfUpdatedEvent setState(XmppMultiUserChatParticipantState value) { state = value; return this; }
    }
    public static class ParticipantUpdatedEvent {
      private String nickname = "";
      public String getNickname() { return nickname; }
      private XmppMultiUserChatParticipantState state;
      public XmppMultiUserChatParticipantState getState() { return state != null ? state : new XmppMultiUserChatParticipantState(); }
    }
    public static class RoomBookmarksReceivedEvent {
    }
    public static class RoomListRetrievedEvent {
      private final java.util.List<XmppRoomListItem> rooms = new java.util.ArrayList<>();
      public java.util.List<XmppRoomListItem> getRoomsList() { return rooms; }
      public RoomListRetrievedEvent addRooms(XmppRoomListItem value) { rooms.add(value); return this; }
    }
    public static class SendMessageFailureEvent {
      public SendMessageFailureEvent() {}
      /**
       * Copies only message from the nano event; generated protobuf-java classes have no public
       * constructors.
       */
      public SendMessageFailureEvent(com.rendator.sdk.pb.nano.Xmppmultiuserchat.XmppMultiUserChatEvents.SendMessageFailureEvent nano) { message = nano.message; }
      private int message = 0;
      public int getMessage() { return message; }
    }
    public static class SendMessageSuccessEvent {
      private int message = 0;
      public int getMessage() { return message; }
      public SendMessageSuccessEvent setMessage(int value) { message = value; return this; }
      private String messageId = "";
      public String getMessageId() { return messageId; }
      public SendMessageSuccessEvent setMessageId(String value) { messageId = value; return this; }
    }
    public static class ServiceAvailabilityEvent {
      private boolean available = false;
      public boolean getAvailable() { return available; }
      public ServiceAvailabilityEvent setAvailable(boolean value) { available = value; return this; }
      private String service = "";
      public String getService() { return service; }
      public ServiceAvailabilityEvent setService(String value) { service = value; return this; }
    }
  }
}
