/*
 * A single shared Consumer with no fields; each image-stream throwable reaches CrashInDebug.with
 * together with the ConvPresenter tag.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Error handler for the image-transfer stream; reports under the "ConvPresenter" tag.
 */
internal object ConvPresenterSendImagesErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) { CrashInDebug.with("ConvPresenter", it) }
}
