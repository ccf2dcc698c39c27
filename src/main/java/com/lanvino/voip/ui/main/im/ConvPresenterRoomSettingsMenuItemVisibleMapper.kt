/*
 * The is check short-circuits, so one-on-one conversations return false at once; only chat rooms
 * have their kind and isOffline() read.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import io.reactivex.functions.Function

/**
 * The settings item shows only for online rooms of kind ChatRoom.
 */
internal object ConvPresenterRoomSettingsMenuItemVisibleMapper : Function<Conversation, Boolean> {
    override fun apply(it: Conversation): Boolean {
        return it is Conversation.ChatRoom && with(it.entity) { 
            kind == ChatRoom.Kind.ChatRoom && !isOffline()
        }
    }
}
