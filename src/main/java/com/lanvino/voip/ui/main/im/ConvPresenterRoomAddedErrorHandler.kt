/*
 * One shared, stateless Consumer for stream errors; each throwable goes to CrashInDebug.with with
 * only the tag and no message text.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Reports join-room stream errors through CrashInDebug under the presenter tag.
 */
internal object ConvPresenterRoomAddedErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        CrashInDebug.with("ConvPresenter", it)
    }
}
