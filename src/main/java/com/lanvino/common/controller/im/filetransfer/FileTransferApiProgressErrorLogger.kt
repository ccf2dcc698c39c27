/*
 * Logs only the error's message, printed as null when absent; the stack trace is not kept.
 */
package com.lanvino.common.controller.im.filetransfer

import com.lanvino.common.util.Log
import io.reactivex.functions.Consumer

/**
 * Progress errors are only logged at debug level and not rethrown.
 */
internal object FileTransferApiProgressErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        Log.d("FileTransferApi", "OnProgress Problem ${t?.message}")
    }
}
