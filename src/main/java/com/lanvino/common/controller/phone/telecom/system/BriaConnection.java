/*
 * Represents one call to the Android Telecom framework, keyed by an integer call id, and relays
 * the framework's callbacks for that call. Answer, reject, disconnect, hold, unhold, silence,
 * DTMF, audio-state and state-change events are each logged and passed, along with this
 * connection, to a weakly held listener. The remaining callbacks, such as abort, deflect, RTT,
 * separate, post-dial, call events, handover and extras changes, are only logged.
 */
package com.lanvino.common.controller.phone.telecom.system;

import android.net.Uri;
import android.os.Bundle;
import android.telecom.CallAudioState;
import android.telecom.Connection;

import com.lanvino.common.controller.phone.telecom.TelecomLog;

import java.lang.ref.WeakReference;

public class BriaConnection extends Connection {

    private static final String TAG = "BriaConnection";

    private int mCallId;
    /**
     * Held weakly, so the connection does not keep the listener alive. Every forwarding callback
     * dereferences it without a null check, so the listener has to outlive the connection.
     */
    private WeakReference<IBriaConnectionListener> mListener;

    public BriaConnection(int pCallId, IBriaConnectionListener pListener) {
        TelecomLog.dv(TAG, "Ctor - call id: " + pCallId);
        mCallId = pCallId;
        mListener = new WeakReference<>(pListener);
    }

    public int getCallId() {
        return mCallId;
    }

    /**
     * Replaces the id that the log lines print and that listeners read through getCallId.
     */
    public void setCallId(int pCallId) {
        mCallId = pCallId;
    }

    public boolean isSelfManaged() {
        // Tests a single bit of the property mask. When PROPERTY_SELF_MANAGED is set among other
        // flags, the AND is non-zero and this returns true. When it is clear, the result is 0 and
        // this returns false.
        return (getConnectionProperties() & Connection.PROPERTY_SELF_MANAGED) != 0;
    }

    //*************************************************************************************
//	    Connection OS API
//*************************************************************************************
    @Override
    public void onShowIncomingCallUi() {
        TelecomLog.dv(TAG, "onShowIncomingCallUi, call id: " + mCallId);
        mListener.get().onShowIncomingCallUi(this);
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState state) {
        TelecomLog.dv(TAG, "onCallAudioStateChanged - call id: " + mCallId + ", state: " + state.toString());
        mListener.get().onCallAudioStateChanged(this, state);
    }

    @Override
    public void onAbort() {
        TelecomLog.dv(TAG, "onAbort - call id: " + mCallId);
    }

    @Override
    public void onAnswer(int videoState) {
        // videoState is passed through unchanged, so the listener can tell how the call was
        // answered.
        TelecomLog.dv(TAG, "onAnswer - call id: " + mCallId + ", video state: " + videoState);
        mListener.get().onAnswer(this, videoState);
    }

    @Override
    public void onDeflect(Uri address) {
        TelecomLog.dv(TAG, "onDeflect - call id: " + mCallId + ", address: " + address);
    }

    @Override
    public void onReject() {
        TelecomLog.dv(TAG, "onReject - call id: " + mCallId);
        mListener.get().onReject(this);
    }

    @Override
    public void onReject(String replyMessage) {
        TelecomLog.dv(TAG, "onReject - call id: " + mCallId + ", reply message: " + replyMessage);
        mListener.get().onReject(this);
    }

    @Override
    public void onDisconnect() {
        TelecomLog.dv(TAG, "onDisconnect - call id: " + mCallId);
        mListener.get().onDisconnect(this);
    }

    @Override
    public void onPlayDtmfTone(char c) {
        TelecomLog.dv(TAG, "onPlayDtmfTone - call id: " + mCallId + ", tone: " + c);
        mListener.get().onPlayDtmfTone(this, c);
    }

    @Override
    public void onStopDtmfTone() {
        TelecomLog.dv(TAG, "onStopDtmfTone - call id: " + mCallId);
        mListener.get().onStopDtmfTone(this);
    }

    @Override
    public void onSilence() {
        TelecomLog.dv(TAG, "onSilence - call id: " + mCallId);
        mListener.get().onSilence(this);
    }

    @Override
    public void onStartRtt(RttTextStream textStream) {
        TelecomLog.dv(TAG, "onStartRtt - call id: " + mCallId);
    }

    @Override
    public void onStopRtt() {
        TelecomLog.dv(TAG, "onStopRtt - call id: " + mCallId);
    }

    @Override
    public void handleRttUpgradeResponse(RttTextStream textStream) {
        TelecomLog.dv(TAG, "handleRttUpgradeResponse - call id: " + mCallId);
    }

    @Override
    public void onStateChanged(int state) {
        // stateToString turns the numeric state into its name for the log only; the listener gets
        // the raw int.
        TelecomLog.dv(TAG, "onStateChanged - call id: " + mCallId + ", state: " + Connection.stateToString(state));
        mListener.get().onStateChanged(this, state);
    }

    @Override
    public void onHold() {
        TelecomLog.dv(TAG, "onHold - call id: " + mCallId);
        mListener.get().onHold(this);
    }

    @Override
    public void onUnhold() {
        TelecomLog.dv(TAG, "onUnhold - call id: " + mCallId);
        mListener.get().onUnhold(this);
    }

    @Override
    public void onSeparate() {
        TelecomLog.dv(TAG, "onSeparate - call id: " + mCallId);
    }

    @Override
    public void onPostDialContinue(boolean proceed) {
        TelecomLog.dv(TAG, "onPostDialContinue - call id: " + mCallId);
    }

    @Override
    public void onPullExternalCall() {
        TelecomLog.dv(TAG, "onPullExternalCall - call id: " + mCallId);
    }

    @Override
    public void onCallEvent(String event, Bundle extras) {
        TelecomLog.dv(TAG, "onCallEvent - call id: " + mCallId + ", event: " + event);
    }

    @Override
    public void onHandoverComplete() {
        TelecomLog.dv(TAG, "onHandoverComplete - call id: " + mCallId);
    }

    @Override
    public void onExtrasChanged(Bundle extras) {
        TelecomLog.dv(TAG, "onExtrasChanged - call id: " + mCallId);
    }
}
