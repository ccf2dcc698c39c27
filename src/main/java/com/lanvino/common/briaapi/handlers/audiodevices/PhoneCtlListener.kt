/*
 * Turns phone control's audio-output and microphone-mute callbacks into one kind of API event, so
 * clients know they must ask for the audio properties again.
 */
package com.lanvino.common.briaapi.handlers.audiodevices

import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.ApiEvent
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.handlers.Event
import com.lanvino.common.controller.phone.adapter.PhoneObserverAdapter

/**
 * Tells the API clients when the audio output or the microphone mute changes (an
 * "audioProperties" status change event).
 */
internal class PhoneCtlListener(private val eventHandler: EventHandler) : PhoneObserverAdapter() {
    override fun OnAudioOutputChanged() = audioPropertiesChanged()

    override fun onMicrophoneMuteChanged() = audioPropertiesChanged()

    /**
     * Both callbacks send the same event, which carries only its name and not the new values.
     */
    private fun audioPropertiesChanged() {
        eventHandler.onNewEvent(
            ApiEvent(header = Header(Header.Method.POST, "/statusChange"), body = ApiEvent.Body(Event("audioProperties")))
        )
    }
}
