/*
 * Creates a new ChatRooms over the shared settings on each call, with no shutdown registration.
 */
package com.lanvino.common.modules

import com.lanvino.common.messagingandpresence.ChatRooms

internal object ChatRoomsProvider: () -> ChatRooms {

    override fun invoke(): ChatRooms {
        return ChatRooms(BriaGraph.settings)
    }
}
