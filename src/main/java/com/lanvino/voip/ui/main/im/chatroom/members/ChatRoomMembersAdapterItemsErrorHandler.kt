/*
 * Error callback of the adapter's item subscription in onStart. Once it runs, that subscription
 * has ended and the rows stop updating.
 */
package com.lanvino.voip.ui.main.im.chatroom.members

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

object ChatRoomMembersAdapterItemsErrorHandler : Consumer<Throwable> {
    override fun accept(err: Throwable) {
        // Reports any error from the adapter's stream through CrashInDebug, tagged with the
        // adapter name.
        CrashInDebug.with("ChatRoomMembersAdapter", err)
    }
}
