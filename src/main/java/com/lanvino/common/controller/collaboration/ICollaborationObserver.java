/*
 * Defines the callbacks through which an implementer learns about a collaboration conference. They
 * cover conference and connection state, participants and their voice activity, screen sharing,
 * recording and mute, PIN subscription, locking, and errors and ending. Each event arrives as a
 * method call that carries its data as arguments, such as VccsConference messages, a
 * SimpleVccsConference or a BriaError. The interface holds no state.
 */
package com.lanvino.common.controller.collaboration;

import android.net.Uri;

import com.lanvino.common.controller.collaboration.utils.SimpleVccsConference;
import com.lanvino.common.util.BriaError;
import com.rendator.sdk.pb.VccsConference;

import java.util.List;

public interface ICollaborationObserver {
	
	public void	onNetworkRecordingChanged	(boolean recording);
	public void onConferenceChanged			(SimpleVccsConference conference);
	public void onVccsConnectionChanged		(boolean connected);
	public void onParticipantVoiceActivityChanged(VccsConference.OnVoiceActivityChanged event);
	public void onPresenterInfoChanged		();
	public void onScreenshareStarted		(String sharerName);
	public void onScreenshareStopped		();
	public void onScreenshareUpdate			();
	public void onSelfJoinedConference		();
	public void onSelfKicked				();
	public void onRequestVccsPrompt			(Uri voicemailNumber);
	public void onPinRequired				();
	public void onPinSubscriptionSuccess	(String msg);
	public void onPinSubscriptionFailed		(String msg);
	public void onCollabChatStarted			();
	/**
	 * Carries the error as an int, whereas onCollabCallError receives a BriaError object.
	 */
	public void onCollabError				(int error);
	public void onCollabCallError			(BriaError error);
	public void onCollabEnded				();
	public void onCollabKillActivity		();
	/**
	 * Gets participant changes as three separate lists of ParticipantStatus, whereas
	 * onNewParticipantList receives a single list.
	 */
	public void onParticipantListChanged	(
			List<VccsConference.ParticipantStatus> newPartip,
			List<VccsConference.ParticipantStatus> updatedPart,
			List<VccsConference.ParticipantStatus> discPartip);
	public void OnCollabSubscribeFail		(String dialInfo);
	public void onSameVccsJoinRequested		();
	public void onNewParticipantList		(List<VccsConference.ParticipantStatus> conferenceParticipants);
	public void onCollabConnectionFailed	();
	public void onSelfNetworkMuteChanged	();
	
	public void onConferenceIsLocked		();
	public void onConferenceLockedSubscribeFailed	();
	
}
