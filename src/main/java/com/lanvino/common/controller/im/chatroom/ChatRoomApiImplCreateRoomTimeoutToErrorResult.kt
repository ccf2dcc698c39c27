/*
 * Stateless mapper for a timer emission; the Long tick value is ignored and the same ErrorTimeout
 * value is always returned.
 */
package com.lanvino.common.controller.im.chatroom

import io.reactivex.functions.Function

/**
 * Whatever timer value arrives, the result is ErrorTimeout.
 */
internal object ChatRoomApiImplCreateRoomTimeoutToErrorResult : Function<Long, ChatRoomApiImpl.CreateRoomResultPublic> {
    override fun apply(it: Long): ChatRoomApiImpl.CreateRoomResultPublic {
        return ChatRoomApiImpl.CreateRoomResultPublic.ErrorTimeout
    }
}
