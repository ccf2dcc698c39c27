/*
 * Click listener that asks the screen callback to retry the file transfer for its message item,
 * whatever view was clicked.
 */
package com.lanvino.voip.ui.main.im

import android.view.View

import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class MediaRetryFileClick(
    private val finishedSuccessfully: Boolean,
    private val item: MessageListItemData,
    private val screenCallback: ConvAdapter.IInstantMessageListAdapterCallback
): View.OnClickListener {
    override fun onClick(v: View) {
        screenCallback.retryFileTransfer(item)
    }
}
