/*
 * Click listener that asks the screen callback to join the room given by the item's room invite
 * jid.
 */
package com.lanvino.voip.ui.main.im

import android.view.View

import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class InviteRoomJoinClick(
    private val screenCallback: ConvAdapter.IInstantMessageListAdapterCallback,
    private val item: MessageListItemData
): View.OnClickListener {
    override fun onClick(v: View) {
        screenCallback.joinRoom(item.roomInviteJid)

    }
}
