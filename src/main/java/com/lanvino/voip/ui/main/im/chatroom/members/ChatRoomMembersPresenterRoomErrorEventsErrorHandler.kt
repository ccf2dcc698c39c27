/*
 * A shared Consumer<Throwable> that an Rx subscribe call can take as its error callback, with one
 * object for all subscriptions.
 */
package com.lanvino.voip.ui.main.im.chatroom.members

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

object ChatRoomMembersPresenterRoomErrorEventsErrorHandler : Consumer<Throwable> {

    override fun accept(err: Throwable) {
        // Reports the presenter stream's error through CrashInDebug, tagged with the presenter
        // name.
        CrashInDebug.with("ChatRoomMembersPresenter", err)
    }
}
