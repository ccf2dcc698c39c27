package com.lanvino.common.uireusable.datatypes

/**
 * The action of a failed-download error: the error only informs (downloading again is the
 * Download button's job), so tapping it does nothing.
 */
internal object MessageListItemDataFileShareDownloadFailedAction : () -> Unit {
    override operator fun invoke() = Unit
}
