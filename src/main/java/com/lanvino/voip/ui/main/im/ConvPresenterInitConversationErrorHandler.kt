/*
 * Stateless singleton error consumer that only reports the throwable; it does not call
 * cleanAndGoUp as the false parse result does.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler that reports the throwable through CrashInDebug under the presenter tag.
 */
internal object ConvPresenterInitConversationErrorHandler: Consumer<Throwable> {
    override fun accept(t: Throwable) {
        CrashInDebug.with("ConvPresenter", t)
    }
}
