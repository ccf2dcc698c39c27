/*
 * Creates a FileUpload from settings, the settings owner, accounts, the IM executor, error and
 * progress handlers and IM data.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.im.filetransfer.FileUpload

internal object FileUploadProvider: () -> FileUpload {

    override fun invoke(): FileUpload {
        // A string lookup lambda defers getString until a message is needed, and the second lambda
        // calls destroy on the instance as its shutdown action.
        return BriaGraph.registerForShutdown(
                FileUpload(
                        BriaGraph.settings,
                        BriaGraph.rxSettingsOwner,
                        BriaGraph.accounts,
                        BriaGraph.imExecutorService,
                        { BriaGraph.getString(it) },
                        FileUploadErrorHandler,
                        FileUploadProgressHandler,
                        BriaGraph.imData
                ),
                { it.destroy() }
        )
    }
}
