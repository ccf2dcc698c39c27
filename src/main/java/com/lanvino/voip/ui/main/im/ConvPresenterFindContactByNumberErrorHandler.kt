/*
 * Stateless singleton error consumer for the contact lookup; it reports the throwable and leaves
 * presenter state untouched.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error handler for the async contact lookup, reporting through CrashInDebug.
 */
internal object ConvPresenterFindContactByNumberErrorHandler : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        CrashInDebug.with("ConvPresenter", e)
    }
}
