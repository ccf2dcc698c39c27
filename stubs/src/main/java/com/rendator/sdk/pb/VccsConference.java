// Stands in for the SIP/XMPP SDK's VccsConference message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class VccsConference {
  private VccsConference() {}
  public enum VideoLayout {
    Focus(0), Grid(1), Ribbon(2), Townhall(3);
    private final int value;
    VideoLayout(int value) { this.value = value; }
    public int getNumber() { return value; }
    public int getValue() { return value; }
  }
  public static class ConferenceDetails {
    private int id = 0;
    public int getId() { return id; }
    public ConferenceDetails setId(int value) { id = value; return this; }
    private String title = "";
    public String getTitle() { return title; }
    public ConferenceDetails setTitle(String value) { title = value; return this; }
    private int socketParticipantNumber = 0;
    public int getSocketParticipantNumber() { return socketParticipantNumber; }
    public ConferenceDetails setSocketParticipantNumber(int value) { socketParticipantNumber = value; return this; }
    /**
     * From here on, fields without a setter keep their defaults in this stub (false, 0), while the
     * SDK fills them from the conference it reports.
     */
    private boolean hosted = false;
    public boolean getHosted() { return hosted; }
    private int noModeratorOverrunMinutes = 0;
    public int getNoModeratorOverrunMinutes() { return noModeratorOverrunMinutes; }
    private boolean participantLocked = false;
    public boolean getParticipantLocked() { return participantLocked; }
    public ConferenceDetails setParticipantLocked(boolean value) { participantLocked = value; return this; }
    private boolean muteLocked = false;
    public boolean getMuteLocked() { return muteLocked; }
    private int currentVideoLayout = 0;
    public int getCurrentVideoLayout() { return currentVideoLayout; }
    private int videoResolution = 0;
    /**
     * With no setter, this stub always returns 0 for the resolution.
     */
    public int videoResolution() { return videoResolution; }
  }
  public static class ConferenceListChange {
    private ConferenceDetails conferenceDetails;
    public ConferenceDetails getConferenceDetails() { return conferenceDetails != null ? conferenceDetails : new ConferenceDetails(); }
    public ConferenceListChange setConferenceDetails(ConferenceDetails value) { conferenceDetails = value; return this; }
  }
  public static class ConferenceListUpdatedEvent {
    private final java.util.List<ConferenceListChange> conferenceListChange = new java.util.ArrayList<>();
    public java.util.List<ConferenceListChange> getConferenceListChange() { return conferenceListChange; }
    public int getConferenceListChangeCount() { return conferenceListChange.size(); }
    public ConferenceListUpdatedEvent addConferenceListChange(ConferenceListChange value) { conferenceListChange.add(value); return this; }
  }
  public static class ParticipantStatus {
    private int participantNumber = 0;
    public int getParticipantNumber() { return participantNumber; }
    public ParticipantStatus setParticipantNumber(int value) { participantNumber = value; return this; }
    private int callStatus = 0;
    public int getCallStatus() { return callStatus; }
    public ParticipantStatus setCallStatus(int value) { callStatus = value; return this; }
    private int participantType = 0;
    public ParticipantStatus setParticipantType(int value) { participantType = value; return this; }
    public int geParticipantType() { return participantType; }
    /**
     * Fields from here to the end of ParticipantStatus that have no setter always read as empty
     * strings, 0 or false in this stub, whereas the SDK's participant status carries real values.
     */
    private int capabilites = 0;
    public int getCapabilites() { return capabilites; }
    private String name = "";
    public String getName() { return name; }
    public ParticipantStatus setName(String value) { name = value; return this; }
    private String displayName = "";
    public String getDisplayName() { return displayName; }
    public ParticipantStatus setDisplayName(String value) { displayName = value; return this; }
    private String emailAddress = "";
    public String getEmailAddress() { return emailAddress; }
    private String sipUsername = "";
    public String getSipUsername() { return sipUsername; }
    private String sipAddress = "";
    public String getSipAddress() { return sipAddress; }
    public ParticipantStatus setSipAddress(String value) { sipAddress = value; return this; }
    private String xmppUsername = "";
    public String getXmppUsername() { return xmppUsername; }
    private String xmppUserId = "";
    public String getXmppUserId() { return xmppUserId; }
    private String userId = "";
    public String getUserId() { return userId; }
    private String callSessionID = "";
    public String getCallSessionID() { return callSessionID; }
    private String recordingURI = "";
    public String getRecordingURI() { return recordingURI; }
    private long startTime = 0L;
    public long getStartTime() { return startTime; }
    public ParticipantStatus setStartTime(long value) { startTime = value; return this; }
    private long endTime = 0L;
    public long getEndTime() { return endTime; }
    public ParticipantStatus setEndTime(long value) { endTime = value; return this; }
    private boolean isModerator = false;
    public boolean getIsModerator() { return isModerator; }
    private boolean isMuted = false;
    public boolean getIsMuted() { return isMuted; }
    public ParticipantStatus setIsMuted(boolean value) { isMuted = value; return this; }
    private boolean isRecording = false;
    public boolean getIsRecording() { return isRecording; }
    private boolean hasVideoFloor = false;
    public boolean getHasVideoFloor() { return hasVideoFloor; }
  }
  public static class ParticipantListChange {
    private int changeType = 0;
    public int getChangeType() { return changeType; }
    public ParticipantListChange setChangeType(int value) { changeType = value; return this; }
    private ParticipantStatus participantStatus;
    public ParticipantStatus getParticipantStatus() { return participantStatus != null ? participantStatus : new ParticipantStatus(); }
    public ParticipantListChange setParticipantStatus(ParticipantStatus value) { participantStatus = value; return this; }
  }
  public static class ParticipantListUpdatedEvent {
    private final java.util.List<ParticipantListChange> participantListUpdatedEvent = new java.util.ArrayList<>();
    public java.util.List<ParticipantListChange> getParticipantListUpdatedEvent() { return participantListUpdatedEvent; }
    public ParticipantListUpdatedEvent addParticipantListUpdatedEvent(ParticipantListChange value) { participantListUpdatedEvent.add(value); return this; }
  }
  public static class ConferenceConfigEvent {
    /**
     * Only participantPin can be set here; every other config getter returns its default in this
     * stub.
     */
    private boolean isModerated = false;
    public boolean getIsModerated() { return isModerated; }
    private int noModeratorOverrunMinutes = 0;
    public int getNoModeratorOverrunMinutes() { return noModeratorOverrunMinutes; }
    private String participantPin = "";
    public String getParticipantPin() { return participantPin; }
    public ConferenceConfigEvent setParticipantPin(String value) { participantPin = value; return this; }
    private String moderatorPin = "";
    public String getModeratorPin() { return moderatorPin; }
    private String dropBoxToken = "";
    public String getDropBoxToken() { return dropBoxToken; }
  }
  public static class ConferenceConnectionInfoEvent {
    private String bridgeAddress = "";
    public String getBridgeAddress() { return bridgeAddress; }
    public ConferenceConnectionInfoEvent setBridgeAddress(String value) { bridgeAddress = value; return this; }
    private boolean pinRequired = false;
    public boolean getPinRequired() { return pinRequired; }
    public ConferenceConnectionInfoEvent setPinRequired(boolean value) { pinRequired = value; return this; }
  }
  public static class ScreenShareConfigEvent {
    private boolean screenShareActive = false;
    public boolean getScreenShareActive() { return screenShareActive; }
    /**
     * Nothing sets the share state or URL, so this stub always reports an inactive share with an
     * empty URL.
     */
    private String screenShareURL = "";
    public String getScreenShareURL() { return screenShareURL; }
  }
  public static class SubscribeEvent {
    private int vccsConferenceHandle = 0;
    public int getVccsConferenceHandle() { return vccsConferenceHandle; }
    public SubscribeEvent setVccsConferenceHandle(int value) { vccsConferenceHandle = value; return this; }
  }
  public static class XMPPAccountInfoEvent {
    private String userName = "";
    public String getUserName() { return userName; }
    private String displayName = "";
    public String getDisplayName() { return displayName; }
    private String password = "";
    public String getPassword() { return password; }
    private String domain = "";
    public String getDomain() { return domain; }
    private String proxy = "";
    public String getProxy() { return proxy; }
    private int port = 0;
    public int getPort() { return port; }
    private String chatRoomJid = "";
    public String getChatRoomJid() { return chatRoomJid; }
  }
  public static class OnConferenceConnectionInfo {
    private int vccsConferenceHandle = 0;
    public int getVccsConferenceHandle() { return vccsConferenceHandle; }
    public OnConferenceConnectionInfo setVccsConferenceHandle(int value) { vccsConferenceHandle = value; return this; }
    private ConferenceConnectionInfoEvent conferenceConnectionInfoEvent;
    public ConferenceConnectionInfoEvent getConferenceConnectionInfoEvent() { return conferenceConnectionInfoEvent != null ? conferenceConnectionInfoEvent : new ConferenceConnectionInfoEvent(); }
    public OnConferenceConnectionInfo setConferenceConnectionInfoEvent(ConferenceConnectionInfoEvent value) { conferenceConnectionInfoEvent = value; return this; }
  }
  public static class OnConferenceConnectionInfoFailure {
    private String onConferenceConnectionInfoFailureReason = "";
    public String getOnConferenceConnectionInfoFailureReason() { return onConferenceConnectionInfoFailureReason; }
    public OnConferenceConnectionInfoFailure setOnConferenceConnectionInfoFailureReason(String value) { onConferenceConnectionInfoFailureReason = value; return this; }
  }
  public static class OnConferenceListUpdated {
    private int vccsAccountHandle = 0;
    public int getVccsAccountHandle() { return vccsAccountHandle; }
    public OnConferenceListUpdated setVccsAccountHandle(int value) { vccsAccountHandle = value; return this; }
    private ConferenceListUpdatedEvent conferenceListUpdatedEvent;
    public ConferenceListUpdatedEvent getConferenceListUpdatedEvent() { return conferenceListUpdatedEvent != null ? conferenceListUpdatedEvent : new ConferenceListUpdatedEvent(); }
    public OnConferenceListUpdated setConferenceListUpdatedEvent(ConferenceListUpdatedEvent value) { conferenceListUpdatedEvent = value; return this; }
  }
  public static class OnConferenceModeUpdated {
    private boolean entryExitTonesEnabledChanged = false;
    public boolean getEntryExitTonesEnabledChanged() { return entryExitTonesEnabledChanged; }
    private boolean entryExitTonesEnabled = false;
    public boolean getEntryExitTonesEnabled() { return entryExitTonesEnabled; }
  }
  public static class OnKickParticipantFailure {
    private int onKickParticipantFailureErrorCode = 0;
    public int getOnKickParticipantFailureErrorCode() { return onKickParticipantFailureErrorCode; }
    private String onKickParticipantFailureReason = "";
    public String getOnKickParticipantFailureReason() { return onKickParticipantFailureReason; }
  }
  public static class OnMixerOptionsCommandFailure {
    private int subscribeFailureErrorCode = 0;
    public int getSubscribeFailureErrorCode() { return subscribeFailureErrorCode; }
    private String subscribeFailureReason = "";
    public String getSubscribeFailureReason() { return subscribeFailureReason; }
  }
  public static class OnMuteParticipantFailure {
    private int onMuteParticipantFailureErrorCode = 0;
    public int getOnMuteParticipantFailureErrorCode() { return onMuteParticipantFailureErrorCode; }
    private String onMuteParticipantFailureReason = "";
    public String getOnMuteParticipantFailureReason() { return onMuteParticipantFailureReason; }
  }
  public static class OnParticipantListUpdated {
    private ParticipantListUpdatedEvent participantListUpdatedEvent;
    public ParticipantListUpdatedEvent getParticipantListUpdatedEvent() { return participantListUpdatedEvent != null ? participantListUpdatedEvent : new ParticipantListUpdatedEvent(); }
    public OnParticipantListUpdated setParticipantListUpdatedEvent(ParticipantListUpdatedEvent value) { participantListUpdatedEvent = value; return this; }
  }
  public static class OnQueryConferenceConfig {
    private ConferenceConfigEvent conferenceConfigEvent;
    public ConferenceConfigEvent getConferenceConfigEvent() { return conferenceConfigEvent != null ? conferenceConfigEvent : new ConferenceConfigEvent(); }
    public OnQueryConferenceConfig setConferenceConfigEvent(ConferenceConfigEvent value) { conferenceConfigEvent = value; return this; }
  }
  public static class OnQueryConferenceConfigFailure {
    private int onQueryConferenceConfigFailureErrorCode = 0;
    public int getOnQueryConferenceConfigFailureErrorCode() { return onQueryConferenceConfigFailureErrorCode; }
    private String onQueryConferenceConfigFailureReason = "";
    public String getOnQueryConferenceConfigFailureReason() { return onQueryConferenceConfigFailureReason; }
    public OnQueryConferenceConfigFailure setOnQueryConferenceConfigFailureReason(String value) { onQueryConferenceConfigFailureReason = value; return this; }
  }
  public static class OnQueryConferenceInvite {
    private String joinUrl = "";
    public String getJoinUrl() { return joinUrl; }
    private String textInvite = "";
    public String getTextInvite() { return textInvite; }
  }
  public static class OnQueryConferenceInviteFailure {
    private String onXMPPAccountInfoFailureReason = "";
    public String getOnXMPPAccountInfoFailureReason() { return onXMPPAccountInfoFailureReason; }
  }
  public static class OnQueryConferenceListFailure {
    private int onQueryConferenceListFailureErrorCode = 0;
    public int getOnQueryConferenceListFailureErrorCode() { return onQueryConferenceListFailureErrorCode; }
    private String onQueryConferenceListFailureReason = "";
    public String getOnQueryConferenceListFailureReason() { return onQueryConferenceListFailureReason; }
  }
  public static class OnScreenShareCommandFailure {
    private String vccsConferenceParticipantFailureReason = "";
    public String getVccsConferenceParticipantFailureReason() { return vccsConferenceParticipantFailureReason; }
  }
  public static class OnScreenShareConfigChanged {
    private ScreenShareConfigEvent screenShareConfigEvent;
    /**
     * No setter exists, so this getter always returns a fresh empty event in this stub rather than
     * the config the SDK delivers.
     */
    public ScreenShareConfigEvent getScreenShareConfigEvent() { return screenShareConfigEvent != null ? screenShareConfigEvent : new ScreenShareConfigEvent(); }
  }
  public static class OnSetConferenceConfig {
  }
  public static class OnSetConferenceConfigFailure {
    private int onSetConferenceConfigFailureErrorCode = 0;
    public int getOnSetConferenceConfigFailureErrorCode() { return onSetConferenceConfigFailureErrorCode; }
    private String onSetConferenceConfigFailureReason = "";
    public String getOnSetConferenceConfigFailureReason() { return onSetConferenceConfigFailureReason; }
  }
  public static class OnSetConferenceModeFailure {
    private int onSetConferenceModeFailureErrorCode = 0;
    public int getOnSetConferenceModeFailureErrorCode() { return onSetConferenceModeFailureErrorCode; }
    private String onSetConferenceModeFailureReason = "";
    public String getOnSetConferenceModeFailureReason() { return onSetConferenceModeFailureReason; }
  }
  public static class OnSetIsRecordingFailure {
    private int onSetIsRecordingFailureErrorCode = 0;
    public int getOnSetIsRecordingFailureErrorCode() { return onSetIsRecordingFailureErrorCode; }
    private String onSetIsRecordingFailureReason = "";
    public String getOnSetIsRecordingFailureReason() { return onSetIsRecordingFailureReason; }
  }
  public static class OnSetScreenSharePresenter {
    private int vccsConferenceParticipantHandle = 0;
    /**
     * Always 0 in this stub, since nothing assigns the handle.
     */
    public int getVccsConferenceParticipantHandle() { return vccsConferenceParticipantHandle; }
  }
  public static class OnSubscribe {
    private SubscribeEvent subscribeEvent;
    public SubscribeEvent getSubscribeEvent() { return subscribeEvent != null ? subscribeEvent : new SubscribeEvent(); }
    public OnSubscribe setSubscribeEvent(SubscribeEvent value) { subscribeEvent = value; return this; }
  }
  public static class OnSubscribeFailure {
    private int subscribeFailureErrorCode = 0;
    public int getSubscribeFailureErrorCode() { return subscribeFailureErrorCode; }
    private String subscribeFailureReason = "";
    public String getSubscribeFailureReason() { return subscribeFailureReason; }
    public OnSubscribeFailure setSubscribeFailureReason(String value) { subscribeFailureReason = value; return this; }
  }
  public static class OnUnsubscribe {
  }
  public static class OnUnsubscribeFailure {
    private int unsubscribeFailureErrorCode = 0;
    public int getUnsubscribeFailureErrorCode() { return unsubscribeFailureErrorCode; }
    private String unsubscribeFailureReason = "";
    public String getUnsubscribeFailureReason() { return unsubscribeFailureReason; }
  }
  public static class OnVoiceActivityChanged {
    private int vccsConferenceParticipantHandle = 0;
    /**
     * Every field here keeps its default in this stub, so voice activity always reads as handle 0,
     * not talking, energy 0.
     */
    public int getVccsConferenceParticipantHandle() { return vccsConferenceParticipantHandle; }
    private boolean isTalking = false;
    public boolean getIsTalking() { return isTalking; }
    private boolean hasAudioFloor = false;
    public boolean hasAudioFloor() { return hasAudioFloor; }
    private int energyLevel = 0;
    public int getEnergyLevel() { return energyLevel; }
  }
  public static class OnXMPPAccountInfo {
    private XMPPAccountInfoEvent xmppAccountInfoEvent;
    /**
     * Without a setter this always yields a new empty XMPPAccountInfoEvent, so every account field
     * reads empty or 0 in this stub.
     */
    public XMPPAccountInfoEvent getXmppAccountInfoEvent() { return xmppAccountInfoEvent != null ? xmppAccountInfoEvent : new XMPPAccountInfoEvent(); }
  }
  public static class OnXMPPAccountInfoFailure {
    private int onXMPPAccountInfoFailureErrorCode = 0;
    public int getOnXMPPAccountInfoFailureErrorCode() { return onXMPPAccountInfoFailureErrorCode; }
    private String onXMPPAccountInfoFailureReason = "";
    public String getOnXMPPAccountInfoFailureReason() { return onXMPPAccountInfoFailureReason; }
  }
}
