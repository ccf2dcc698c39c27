/*
 * Same logic as MediaSelectOrOpenFirstAction: select mode toggles the item's selection, otherwise
 * the file opens only for an outgoing file transfer or a received incoming one; any other state
 * does nothing.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.storiodb.entities.isIncomingReceived
import com.lanvino.common.controller.im.storiodb.entities.isOutgoingFT
import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class MediaSelectOrOpenSecondAction(
    private val isInSelectMode: Boolean,
    private val screenCallback: ConvAdapter.IInstantMessageListAdapterCallback,
    private val item: MessageListItemData
): () -> Unit {

    override fun invoke() {
        if (isInSelectMode) {
            screenCallback.toggleSelection(item.id)
        } else {
            if (item.isOutgoingFT || item.isIncomingReceived) screenCallback.openFile(item.fileInfo)
        }
    }

}
