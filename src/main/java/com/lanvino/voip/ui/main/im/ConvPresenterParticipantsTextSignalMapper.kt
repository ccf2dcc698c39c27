/*
 * The conversation value is ignored; every emission maps to the same GenericSignal object, so
 * downstream sees only that a change happened.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.rx.GenericSignal
import io.reactivex.functions.Function

/**
 * Turns every conversation change into a plain signal that triggers a refresh of the participants
 * text.
 */
internal object ConvPresenterParticipantsTextSignalMapper : Function<Conversation, GenericSignal>{
    override fun apply(it: Conversation): GenericSignal {
        return GenericSignal
    }
}
