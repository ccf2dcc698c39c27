// Stands in for the SIP/XMPP SDK: audio settings and audio events of a phone (no audio device is driven).
package com.rendator.sdk;

import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.pb.Audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SipAudio {
    private final SipPhone mPhone;
    private final List<SipAudioHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final AtomicInteger mNextSound = new AtomicInteger(1);

    protected SipAudio(SipPhone phone) {
        mPhone = phone;
    }

    public void addHandler(SipAudioHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(SipAudioHandler handler) {
        mHandlers.remove(handler);
    }

    /** Reports the codecs: there is no media engine, so the list is empty. */
    public void queryCodecList() {
        Audio.AudioEvents.AudioCodecListUpdatedEvent event = new Audio.AudioEvents.AudioCodecListUpdatedEvent();
        mPhone.post(() -> {
            for (SipAudioHandler h : mHandlers) {
                h.onAudioCodecListUpdatedEvent(this, event);
            }
        });
    }

    /** Reports the audio devices: none are driven, so the list is empty. */
    public void queryDeviceList() {
        Audio.AudioEvents.AudioDeviceListUpdatedEvent event = new Audio.AudioEvents.AudioDeviceListUpdatedEvent();
        mPhone.post(() -> {
            for (SipAudioHandler h : mHandlers) {
                h.onAudioDeviceListUpdatedEvent(this, event);
            }
        });
    }

    /**
     * This setter and the codec, mute and audio-processing setters below have empty bodies in this
     * stub, so no setting is kept or applied, whereas the SDK applies them to its media engine.
     */
    public void setCodecEnabled(int codecId, boolean enabled) {
    }

    public void setCodecPriority(int codecId, int priority) {
    }

    public void setCodecPayloadType(int codecId, int payloadType) {
    }

    public void setMicMute(boolean mute) {
    }

    public void setSpeakerMute(boolean mute) {
    }

    /** Returns a playback handle; nothing is heard. */
    public int playSound(int role, int id, String resourceUri, boolean repeat) {
        return mNextSound.getAndIncrement();
    }

    public void stopPlaySound(int playbackHandle) {
    }

    public void setCaptureDevice(Audio.AudioDeviceInfo device) {
    }

    public void setGainSettings(Audio.GainSettings settings) {
    }

    public void setEchoCancellationMode(int role, int mode) {
    }

    public void setNoiseSuppressionMode(int role, int mode) {
    }

    public void setVadMode(int role, int mode) {
    }

    public void setHardwareEchoCancellationEnabled(boolean enabled) {
    }

    public void setHardwareNoiseSuppressionEnabled(boolean enabled) {
    }

    public void setHardwareAutomaticGainControlEnabled(boolean enabled) {
    }

    public void SetAudioDscp(int dscp) {
    }
}
