/*
 * Click listener that hands its message item to the screen callback to reject the file transfer;
 * the clicked view is not read.
 */
package com.lanvino.voip.ui.main.im

import android.view.View

import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class MediaRejectFileClick(
    private val item: MessageListItemData,
    private val screenCallback: ConvAdapter.IInstantMessageListAdapterCallback
): View.OnClickListener {
    override fun onClick(v: View) {
        screenCallback.rejectFileTransfer(item)
    }
}
