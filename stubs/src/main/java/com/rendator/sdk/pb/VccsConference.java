// Stands in for the SIP/XMPP SDK's VccsConference message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class VccsConference {
  private VccsConference() {}
  public static class ConferenceConfigEvent {
  }
  public static class ConferenceConnectionInfoEvent {
  }
  public static class ConferenceDetails {
  }
  public static class OnConferenceConnectionInfo {
  }
  public static class OnConferenceConnectionInfoFailure {
  }
  public static class OnConferenceListUpdated {
  }
  public static class OnConferenceModeUpdated {
  }
  public static class OnKickParticipantFailure {
  }
  public static class OnMixerOptionsCommandFailure {
  }
  public static class OnMuteParticipantFailure {
  }
  public static class OnParticipantListUpdated {
  }
  public static class OnQueryConferenceConfig {
  }
  public static class OnQueryConferenceConfigFailure {
  }
  public static class OnQueryConferenceInvite {
  }
  public static class OnQueryConferenceInviteFailure {
  }
  public static class OnQueryConferenceListFailure {
  }
  public static class OnScreenShareCommandFailure {
  }
  public static class OnScreenShareConfigChanged {
  }
  public static class OnSetConferenceConfig {
  }
  public static class OnSetConferenceConfigFailure {
  }
  public static class OnSetConferenceModeFailure {
  }
  public static class OnSetIsRecordingFailure {
  }
  public static class OnSetScreenSharePresenter {
  }
  public static class OnSubscribe {
  }
  public static class OnSubscribeFailure {
  }
  public static class OnUnsubscribe {
  }
  public static class OnUnsubscribeFailure {
  }
  public static class OnVoiceActivityChanged {
  }
  public static class OnXMPPAccountInfo {
  }
  public static class OnXMPPAccountInfoFailure {
  }
  public static class ParticipantStatus {
  }
  public static class ScreenShareConfigEvent {
  }
  public static class SubscribeEvent {
  }
  public enum VideoLayout {
    Focus(0), Grid(1), Ribbon(2), Townhall(3);
    private final int value;
    VideoLayout(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public static class XMPPAccountInfoEvent {
  }
}
