/*
 * A Runnable that asks again for a room's member list after a pause. Give it to a background
 * thread or executor, since run() holds its thread for the whole pause. chatRoomApi is read when
 * the task runs, not when it is built.
 */
package com.lanvino.voip.ui.main.im.chatroom.members

import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom

class ChatRoomMembersPresenterDelayedMembersListRequestTask(private val room: ChatRoom,
                                             private val presenter: ChatRoomMembersPresenter,
                                             private val key: XmppChatParticipantKey) : Runnable {
    override fun run() {
        // Blocks the running thread for two seconds, then asks the chat room API for a fresh
        // member list for this room.
        Thread.sleep(2000)
        presenter.chatRoomApi.requestMembersList(room)
    }
}
