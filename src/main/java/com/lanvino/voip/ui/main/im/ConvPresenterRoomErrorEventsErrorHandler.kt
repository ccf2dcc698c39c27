/*
 * A shared error Consumer that forwards the throwable to CrashInDebug.with under the ConvPresenter
 * tag, with no message added.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * The parameter is nullable here, so a null throwable is passed on as is.
 */
internal object ConvPresenterRoomErrorEventsErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable?) {
        CrashInDebug.with("ConvPresenter", it)
    }
}
