// Stands in for the SIP/XMPP SDK: collaboration conference commands. Their server is on a network there is not: commands are issued and get no answer.
package com.rendator.sdk;

import com.rendator.sdk.handler.HandlerRegistration;
import com.rendator.sdk.handler.SipVccsConferenceHandler;
import com.rendator.sdk.pb.VccsConference;

import java.util.concurrent.atomic.AtomicInteger;

public class SipVccsConferenceApi {
    private final HandlerList<SipVccsConferenceHandler> mHandlers = new HandlerList<>();
    private final AtomicInteger mNextRequest = new AtomicInteger(1);

    private SipVccsConferenceApi() {
    }

    public static SipVccsConferenceApi get(SipPhone phone) {
        return phone.api(SipVccsConferenceApi.class, SipVccsConferenceApi::new);
    }

    public HandlerRegistration addHandler(int accountId, SipVccsConferenceHandler handler) {
        return mHandlers.add(handler);
    }

    public int subscribe(int accountId, String sipAor, int capabilities, String appId, String pinCode, String bridgeSip, String subscriptionCode, String sipAddress, int participantType, String locale) {
        return request();
    }

    public int unsubscribe(int accountId, String bridgeNumber) {
        return request();
    }

    public int queryConferenceList(int accountId) {
        return request();
    }

    public int queryConferenceDetails(int accountId, int conferenceId) {
        return request();
    }

    public int queryConferenceConfig(int accountId, int conferenceId) {
        return request();
    }

    public int queryConferenceInvite(int accountId, int conferenceId) {
        return request();
    }

    public int queryXMPPAccountInfo(int accountId, int conferenceId, boolean guestMode) {
        return request();
    }

    public int getConferenceConnectionInfo(int accountId, String subscriptionCode) {
        return request();
    }

    public int setConferenceConfig(int accountId, int conferenceId, String participantPin, String moderatorPin, VccsConference.VideoLayout videoLayout, Integer frameRate, Boolean isModerated, Integer overrunMinutes, String dropBoxToken, Boolean sendSummaryEmail, Boolean recordAudioOnly, Boolean autoRecord) {
        return request();
    }

    public int KickParticipant(int accountId, int conferenceId, int participant) {
        return request();
    }

    public int muteParticipant(int accountId, int conferenceId, int participant, boolean mute) {
        return request();
    }

    public int setIsRecording(int accountId, int conferenceId, int participant, boolean record) {
        return request();
    }

    public int setScreenSharePresenter(int accountId, int conferenceId, int participant) {
        return request();
    }

    public int setVideoFloorParticipant(int accountId, int conferenceId, int participant) {
        return request();
    }

    public int setChimeStatus(int accountId, int conferenceId, boolean enabled) {
        return request();
    }

    public int setMuteLock(int accountId, int conferenceId, boolean lock) {
        return request();
    }

    public int setMuteOthers(int accountId, int conferenceId, boolean mute) {
        return request();
    }

    public int setNetworkRecording(int accountId, int conferenceId, boolean record) {
        return request();
    }

    public int setParticipantLock(int accountId, int conferenceId, boolean lock) {
        return request();
    }

    public int setVideoLayout(int accountId, int conferenceId, VccsConference.VideoLayout layout) {
        return request();
    }

    public int setVideoResolution(int accountId, int conferenceId, int resolution) {
        return request();
    }

    private int request() {
        return mNextRequest.getAndIncrement();
    }
}
