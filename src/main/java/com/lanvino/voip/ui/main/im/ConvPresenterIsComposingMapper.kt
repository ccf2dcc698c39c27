/*
 * Reduces each IsComposingSource event to its isComposing flag, so a stream of events becomes a
 * stream of Booleans.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.IsComposingSource
import io.reactivex.functions.Function

/**
 * Maps a composing event to whether the typing indicator should show.
 */
internal object ConvPresenterIsComposingMapper : Function<IsComposingSource.Event, Boolean>{
    override fun apply(it: IsComposingSource.Event): Boolean {
        return it.isComposing
    }
}
