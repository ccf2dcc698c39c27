/*
 * Action for a media message tap: in select mode it toggles the item's selection by id, otherwise
 * it opens the item's file, but only for outgoing file transfers or received incoming ones.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.storiodb.entities.isIncomingReceived
import com.lanvino.common.controller.im.storiodb.entities.isOutgoingFT
import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class MediaSelectOrOpenFirstAction(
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
