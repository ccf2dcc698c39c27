/*
 * Stateless singleton RxJava error consumer with the same reporting behaviour as the presenter's
 * other error handlers; it adds no recovery.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Reports stream errors through CrashInDebug under the presenter tag.
 */
internal object ConvPresenterConversationUpdatedErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        CrashInDebug.with("ConvPresenter", it)
    }
}
