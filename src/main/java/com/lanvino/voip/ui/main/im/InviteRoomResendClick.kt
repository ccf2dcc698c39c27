/*
 * Click listener that passes its message item to the screen callback's resend, the same call
 * InviteConferenceResendClick makes.
 */
package com.lanvino.voip.ui.main.im

import android.view.View

import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class InviteRoomResendClick(
    private val item: MessageListItemData,
    private val screenCallback: ConvAdapter.IInstantMessageListAdapterCallback
): View.OnClickListener {
    override fun onClick(v: View) {
        screenCallback.resendMessage(item)

    }
}
