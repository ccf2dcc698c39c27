/*
 * Is a Consumer for a stream's errors that hands each throwable to CrashInDebug under one tag,
 * adding no handling beyond that call.
 */
package com.lanvino.common.controller.im.filetransfer

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Errors from the observed stream go to CrashInDebug under the "FileTransferApi" tag.
 */
internal object FileTransferApiConversationRemovedErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        CrashInDebug.with("FileTransferApi", t)
    }
}
