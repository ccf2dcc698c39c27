/*
 * Implements each ICollaborationObserver callback with an empty body, so a listener can extend it
 * and override only the events it handles while the rest are ignored. No callback stores state,
 * returns a value or calls another, so overrides can be added in any combination and no call order
 * is needed.
 */
package com.lanvino.common.controller.collaboration.utils;

import android.net.Uri;

import com.lanvino.common.controller.collaboration.ICollaborationObserver;
import com.lanvino.common.util.BriaError;
import com.rendator.sdk.pb.VccsConference;

import java.util.List;

/**
 * The class is concrete rather than abstract, so it can also be instantiated directly as an
 * observer that reacts to nothing.
 */
public class CollabObserverAdapter implements ICollaborationObserver{

    @Override
    public void onConferenceIsLocked() {

    }

    @Override
    public void onConferenceLockedSubscribeFailed() {

    }

    @Override
    public void onCollabEnded() {

    }

    @Override
    public void onCollabKillActivity() {

    }

    @Override
    public void onCollabError(int error) {

    }

    @Override
    public void onCollabConnectionFailed() {

    }

    /**
     * Receives the app's error type, unlike onCollabError, which gets a bare int code.
     */
    @Override
    public void onCollabCallError(BriaError err) {

    }

    @Override
    public void onVccsConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onRequestVccsPrompt(Uri uri) {

    }

    @Override
    public void onSameVccsJoinRequested() {

    }

    @Override
    public void onConferenceChanged(SimpleVccsConference newConf) {

    }

    @Override
    public void onScreenshareStarted(String presenterJid) {

    }

    @Override
    public void onScreenshareStopped() {

    }

    @Override
    public void onPresenterInfoChanged() {

    }

    @Override
    public void onScreenshareUpdate() {

    }

    /**
     * Gets the new, updated and removed participants as three separate lists, while
     * onNewParticipantList receives a single list.
     */
    @Override
    public void onParticipantListChanged(List<VccsConference.ParticipantStatus> newParticipants, List<VccsConference.ParticipantStatus> updatedParticipants, List<VccsConference.ParticipantStatus> removedParticipants) {

    }

    @Override
    public void onSelfJoinedConference() {

    }

    @Override
    public void onNewParticipantList(List<VccsConference.ParticipantStatus> participants) {

    }

    @Override
    public void onSelfNetworkMuteChanged() {

    }

    @Override
    public void onCollabChatStarted() {

    }

    @Override
    public void onParticipantVoiceActivityChanged( VccsConference.OnVoiceActivityChanged participantTalkState ){

    }

    @Override
    public void OnCollabSubscribeFail(String error) {

    }

    @Override
    public void onPinSubscriptionSuccess(String topic) {

    }

    @Override
    public void onPinSubscriptionFailed(String error) {

    }

    @Override
    public void onPinRequired() {

    }

    @Override
    public void onSelfKicked() {

    }

    @Override
    public void onNetworkRecordingChanged(boolean isRecording) {

    }
}
