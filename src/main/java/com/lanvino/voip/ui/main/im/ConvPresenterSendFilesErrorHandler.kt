/*
 * A stateless object, so one instance serves every subscription; it passes the throwable and the
 * ConvPresenter tag to CrashInDebug.with.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error handler for the file-transfer stream; reports under the "ConvPresenter" tag.
 */
internal object ConvPresenterSendFilesErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) { CrashInDebug.with("ConvPresenter", it) }
}
