/*
 * Sends any error from FileUpload's ImPresence setting subscription to CrashInDebug under the
 * FileUpload tag.
 */
package com.lanvino.common.controller.im.filetransfer

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

/**
 * Reports errors from upload subscriber.
 */
internal object FileUploadImPresenceErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) =
        CrashInDebug.with("FileUpload", e)
}
