/*
 * Stateless RxJava error consumer; reporting is its only effect, so the add-participants stream is
 * not retried from here.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error handler for the add-participants stream; hands the failure to CrashInDebug under the
 * ConvPresenter tag.
 */
internal object ConvPresenterAddParticipantsErrorHandler : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        CrashInDebug.with("ConvPresenter", e)
    }
}
