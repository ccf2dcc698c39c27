// Stands in for the SIP/XMPP SDK: listener for SipVccsConferenceApi events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipVccsConferenceApi;
import com.rendator.sdk.pb.VccsConference;

public interface SipVccsConferenceHandler {
    default int onSubscribe(SipVccsConferenceApi sender, VccsConference.OnSubscribe event) { return 0; }
    default int onSubscribeFailure(SipVccsConferenceApi sender, VccsConference.OnSubscribeFailure event) { return 0; }
    default int onUnsubscribe(SipVccsConferenceApi sender, VccsConference.OnUnsubscribe event) { return 0; }
    default int onUnsubscribeFailure(SipVccsConferenceApi sender, VccsConference.OnUnsubscribeFailure event) { return 0; }
    default int onConferenceListUpdated(SipVccsConferenceApi sender, VccsConference.OnConferenceListUpdated event) { return 0; }
    default int onParticipantListUpdated(SipVccsConferenceApi sender, VccsConference.OnParticipantListUpdated event) { return 0; }
    default int onConferenceModeUpdated(SipVccsConferenceApi sender, VccsConference.OnConferenceModeUpdated event) { return 0; }
    default int onConferenceConnectionInfo(SipVccsConferenceApi sender, VccsConference.OnConferenceConnectionInfo event) { return 0; }
    default int onConferenceConnectionInfoFailure(SipVccsConferenceApi sender, VccsConference.OnConferenceConnectionInfoFailure event) { return 0; }
    default int onQueryConferenceConfig(SipVccsConferenceApi sender, VccsConference.OnQueryConferenceConfig event) { return 0; }
    default int onQueryConferenceConfigFailure(SipVccsConferenceApi sender, VccsConference.OnQueryConferenceConfigFailure event) { return 0; }
    default int onQueryConferenceInvite(SipVccsConferenceApi sender, VccsConference.OnQueryConferenceInvite event) { return 0; }
    default int onQueryConferenceInviteFailure(SipVccsConferenceApi sender, VccsConference.OnQueryConferenceInviteFailure event) { return 0; }
    default int onQueryConferenceListFailure(SipVccsConferenceApi sender, VccsConference.OnQueryConferenceListFailure event) { return 0; }
    default int onKickParticipantFailure(SipVccsConferenceApi sender, VccsConference.OnKickParticipantFailure event) { return 0; }
    default int onMuteParticipantFailure(SipVccsConferenceApi sender, VccsConference.OnMuteParticipantFailure event) { return 0; }
    default int onMixerOptionsCommandFailure(SipVccsConferenceApi sender, VccsConference.OnMixerOptionsCommandFailure event) { return 0; }
    default int onScreenShareCommandFailure(SipVccsConferenceApi sender, VccsConference.OnScreenShareCommandFailure event) { return 0; }
    default int onScreenShareConfigChanged(SipVccsConferenceApi sender, VccsConference.OnScreenShareConfigChanged event) { return 0; }
    default int onSetConferenceConfig(SipVccsConferenceApi sender, VccsConference.OnSetConferenceConfig event) { return 0; }
    default int onSetConferenceConfigFailure(SipVccsConferenceApi sender, VccsConference.OnSetConferenceConfigFailure event) { return 0; }
    default int onSetConferenceModeFailure(SipVccsConferenceApi sender, VccsConference.OnSetConferenceModeFailure event) { return 0; }
    default int onSetIsRecordingFailure(SipVccsConferenceApi sender, VccsConference.OnSetIsRecordingFailure event) { return 0; }
    default int onSetScreenSharePresenter(SipVccsConferenceApi sender, VccsConference.OnSetScreenSharePresenter event) { return 0; }
    default int onVoiceActivityChanged(SipVccsConferenceApi sender, VccsConference.OnVoiceActivityChanged event) { return 0; }
    default int onXMPPAccountInfo(SipVccsConferenceApi sender, VccsConference.OnXMPPAccountInfo event) { return 0; }
    default int onXMPPAccountInfoFailure(SipVccsConferenceApi sender, VccsConference.OnXMPPAccountInfoFailure event) { return 0; }

    class SipVccsConferenceAdapter implements SipVccsConferenceHandler {
    }
}
