/*
 * Action that toggles the item's selection in select mode and otherwise opens its file, with no
 * check on transfer direction or state.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class MediaToggleOrOpenAction(
    private val isInSelectMode: Boolean,
    private val screenCallback: ConvAdapter.IInstantMessageListAdapterCallback,
    private val item: MessageListItemData
): () -> Unit {

    override fun invoke() {
        if (isInSelectMode) {
            screenCallback.toggleSelection(item.id)
        } else {
            screenCallback.openFile(item.fileInfo)
        }
    }
}
