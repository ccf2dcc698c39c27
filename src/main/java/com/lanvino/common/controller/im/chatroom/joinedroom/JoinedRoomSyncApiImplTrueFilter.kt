/*
 * Identity predicate over Boolean: true passes a filter and false is dropped.
 */
package com.lanvino.common.controller.im.chatroom.joinedroom

import io.reactivex.functions.Predicate

/**
 * Passes a Boolean through as-is, so a filter keeps only true values.
 */
internal object JoinedRoomSyncApiImplTrueFilter : Predicate<Boolean> {
    override fun test(it: Boolean): Boolean = it
}
