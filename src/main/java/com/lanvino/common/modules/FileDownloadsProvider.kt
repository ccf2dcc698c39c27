/*
 * Creates a FileDownloads from the application, IM executor, IM data and
 * systemServices.downloadManager, and registers nothing for shutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.im.filetransfer.FileDownloads

internal object FileDownloadsProvider: () -> FileDownloads {

    override fun invoke(): FileDownloads {
        // getString is passed as a reference, so it is called only when needed.
        return FileDownloads(
                BriaGraph.application,
                BriaGraph::getString,
                BriaGraph.imExecutorService,
                BriaGraph.imData,
                BriaGraph.systemServices.downloadManager
        )
    }
}
