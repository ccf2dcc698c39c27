/*
 * Used as a map step, it turns a stream of conversations into a stream of the single GenericSignal
 * object, one for each emission.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.rx.GenericSignal
import io.reactivex.functions.Function

/**
 * Drops the conversation's content; any conversation change becomes a plain signal to refresh
 * participant names.
 */
internal object ConvPresenterParticipantNamesSignalMapper : Function<Conversation, GenericSignal> {
    override fun apply(it: Conversation): GenericSignal {
        return GenericSignal
    }
}
