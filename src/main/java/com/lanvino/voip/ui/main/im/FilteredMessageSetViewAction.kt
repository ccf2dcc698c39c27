/*
 * Turns a message list item into a no-argument action that asks the screen callback to go to that
 * item's id.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class FilteredMessageSetViewAction(
    private val screenCallback: ConvAdapter.IInstantMessageListAdapterCallback,
    private val item: MessageListItemData
):() -> Unit {

    override fun invoke() {
        screenCallback.goToMessage(item.id)
    }
}
