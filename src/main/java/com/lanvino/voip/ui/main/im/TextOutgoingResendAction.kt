/*
 * No-argument action that asks the screen callback to resend its message item, the same call the
 * invite resend clicks make.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class TextOutgoingResendAction(
    private val screenCallback: ConvAdapter.IInstantMessageListAdapterCallback,
    private val item: MessageListItemData
):() -> Unit {

    override fun invoke() {
        screenCallback.resendMessage(item)
    }
}
