/*
 * Hands each error from an Rx stream to CrashInDebug under the "ConvPresenter" tag; one shared
 * stateless instance.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

internal object ParseFromBundleErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        CrashInDebug.with("ConvPresenter", it)
    }
}
