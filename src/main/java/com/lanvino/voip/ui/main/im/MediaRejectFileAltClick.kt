/*
 * Click listener that passes its message item to the screen callback to reject the file transfer,
 * the same call MediaRejectFileClick makes.
 */
package com.lanvino.voip.ui.main.im

import android.view.View

import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class MediaRejectFileAltClick(
    private val item: MessageListItemData,
    private val screenCallback: ConvAdapter.IInstantMessageListAdapterCallback
): View.OnClickListener {
    override fun onClick(v: View) {
        screenCallback.rejectFileTransfer(item)
    }
}
