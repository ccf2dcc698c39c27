package com.lanvino.common.controller.phone.telecom.phone;

import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.sdkwrapper.CallData;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls are addressed by int phoneCallId values that the implementation gives out.
 */
public interface IPhoneApi {

    void call(String number, String reason);

    CallData getCall(int phoneCallId);

    boolean isConference();

    List<CallData> getCalls();

    void answer(int phoneCallId, boolean useSpeaker);

    void silence(int phoneCallId);

    void resume(int phoneCallId);

    void hold(int phoneCallId);

    void hangup(int phoneCallId);

    ArrayList<Integer> getConferenceCalls();

    List<Integer> getActiveCalls();

    boolean isPrimaryConferenceCall(int phoneCallId);

    boolean isSecondaryConferenceCall(int phoneCallId);

    /**
     * Decline incoming call.
     */
    void decline(int PhoneCallId);

    void enableTAPI();

    void disableTAPI();

    /**
     * @param sounds - true if plays sound, false otherwise.
     */
    void playCallWaitingTone(boolean sounds);

    /**
     * send dual tone multiple frequency (DTMF) tones.
     *
     * @param phoneCallId     defines a particular phone call using an opaque ID.
     * @param digits          - containing dialable digits.
     * @param playTonesLocally - true if plays locally.
     */
    void sendDtmf(int phoneCallId, String digits, boolean playTonesLocally);

    void setAudioOutput(int phoneCallId, EPhoneAudioOutput audioOutput);

    /**
     * Mute capturing of audio input.
     */
    void setMute(boolean mute);

    void showUi(int phoneCallId);

}
