/*
 * Holds no state beyond the ConversationSetup and reaches the presenter through it. Every event,
 * whatever its state, ends in the same CONVERSATION_UPDATED presenter event after the debug log
 * line.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.chatroom.ChatRoomStateEvent
import com.lanvino.common.util.Log

import io.reactivex.functions.Consumer

/**
 * Logs each room state change and asks the view to refresh the conversation.
 */
internal class ConvPresenterRoomStateChangeHandler(
        private val setup: ConversationSetup
) : Consumer<ChatRoomStateEvent> {

    override fun accept(event: ChatRoomStateEvent) {
        Log.d("ConvPresenter", "Room ${event.key} state changed to ${event.state.name}")

        setup.presenter.firePresenterEvent(ConvPresenter.Events.CONVERSATION_UPDATED)
    }
}
