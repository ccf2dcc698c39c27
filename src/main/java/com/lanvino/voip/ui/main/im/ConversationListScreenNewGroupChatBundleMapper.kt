/*
 * Works as an RxJava mapping stage that turns a started group chat into a navigation bundle. It
 * takes the Success result and puts the new room's id in the bundle.
 */
package com.lanvino.voip.ui.main.im

import android.os.Bundle

import androidx.core.os.bundleOf

import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl

import io.reactivex.functions.Function

/**
 * Maps a successful group chat start to a bundle holding the new chat room id.
 */
object ConversationListScreenNewGroupChatBundleMapper :
    Function<ChatRoomApiImpl.StartNewGroupChatResult, Bundle> {
    override fun apply(result: ChatRoomApiImpl.StartNewGroupChatResult): Bundle {
        // The cast throws ClassCastException for any result other than Success, so this stage must
        // only see successful results.
        result as ChatRoomApiImpl.StartNewGroupChatResult.Success
        // The id goes under the literal key CHAT_ROOM, so whatever reads this bundle must use that
        // same key.
        return bundleOf("CHAT_ROOM" to result.chatRoom.id)
    }
}
