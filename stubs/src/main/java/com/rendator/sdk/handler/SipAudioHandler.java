// Stands in for the SIP/XMPP SDK: listener for SipAudio events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipAudio;
import com.rendator.sdk.pb.Audio;

public interface SipAudioHandler {
    default void onAudioDeviceListUpdatedEvent(SipAudio sender, Audio.AudioEvents.AudioDeviceListUpdatedEvent event) { }
    default void onAudioCodecListUpdatedEvent(SipAudio sender, Audio.AudioEvents.AudioCodecListUpdatedEvent event) { }
    default void onAudioDeviceVolumeEvent(SipAudio sender, Audio.AudioEvents.AudioDeviceVolumeEvent event) { }
    default void onAudioDeviceLevelChangeEvent(SipAudio sender, Audio.AudioEvents.AudioDeviceLevelChangeEvent event) { }
    default void onSystemAudioServiceErrorEvent(SipAudio sender, Audio.AudioEvents.SystemAudioServiceErrorEvent event) { }
    default void onBTHeadsetStatusChangedEvent(SipAudio sender, Audio.AudioEvents.BTHeadsetStatusEvent event) { }
    default void onPlaySoundCompleteEvent(SipAudio sender, Audio.AudioEvents.PlaySoundCompleteEvent event) { }
    default void onPlaySoundFailureEvent(SipAudio sender, Audio.AudioEvents.PlaySoundFailureEvent event) { }

    class SipAudioHandlerAdapter implements SipAudioHandler {
    }
}
