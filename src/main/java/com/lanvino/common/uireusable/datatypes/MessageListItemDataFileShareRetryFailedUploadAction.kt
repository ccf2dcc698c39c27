/*
 * An error action that retries an upload whose stage is FailedToUpload.
 */
package com.lanvino.common.uireusable.datatypes

internal class MessageListItemDataFileShareRetryFailedUploadAction(
    private val retryFileUpload: () -> Unit
) : () -> Unit {
    override operator fun invoke() {
        retryFileUpload()
    }
}
