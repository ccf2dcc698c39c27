/*
 * Click listener that hands its message item to the screen callback for resending; the clicked
 * view itself is not used.
 */
package com.lanvino.voip.ui.main.im

import android.view.View

import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class InviteConferenceResendClick(
    private val item: MessageListItemData,
    private val screenCallback: ConvAdapter.IInstantMessageListAdapterCallback
): View.OnClickListener {

    override fun onClick(v: View) {
        screenCallback.resendMessage(item)
    }
}
