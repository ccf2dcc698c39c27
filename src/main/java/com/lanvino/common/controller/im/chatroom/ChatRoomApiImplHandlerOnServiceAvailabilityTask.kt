/*
 * Reacts on the IM executor to a multi-user chat service becoming available for an account. Once
 * the event passes its checks, it asks the SDK for the room list, records the service name in
 * serviceForAccount, applies any server data waiting in pendingRoomSyncing for the account, and
 * starts every collab chat queued in the cache's waiting list. A false available flag returns at
 * once, so an entry already in serviceForAccount is not removed here.
 */
package com.lanvino.common.controller.im.chatroom

import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

private const val TAG = "ChatRoomApi"

/**
 * Handler for when the status of a chat account changes.
 *
 * @property evt the event
 * @property chat the chatroom for which the update is being sent
 */
internal class ChatRoomApiImplHandlerOnServiceAvailabilityTask(
    private val handler: ChatRoomApiImplHandler,
    private val evt: Xmppmultiuserchat.XmppMultiUserChatEvents.ServiceAvailabilityEvent,
    private val chat: XmppMultiUserChat) : Runnable {

    override fun run() {
        Log.d(TAG, "onServiceAvailability() - ${evt.available} ${evt.service}")

        // Availability is ignored unless the service name is non-empty and the SDK account maps to
        // a known account.
        if (!evt.available || TextUtils.isEmpty(evt.service) ||
            chat.api == null ||
            chat.api.account == null ||
            BriaGraph.accounts.getAccount(AccountsFilter.FROM_SDK_XMPP_ACCOUNT(chat.api.account)) == null) {
            return
        }

        // Requesting the room list here means the room list handler runs once a service is known.
        chat.api.getRoomList()


        // The service is keyed by user@domain, while pending syncs below are keyed by the account
        // object itself.
        handler.getImpl().serviceForAccount[chat.api.getAccount().getUserAtDomain()] = evt.service

        // Pending room data is applied only when the list is non-empty, and the entry is not
        // removed from pendingRoomSyncing here.
        val pendingRooms = handler.getImpl().pendingRoomSyncing[chat.api.getAccount()]
        if (pendingRooms != null && !pendingRooms.isEmpty()) {
            handler.getImpl().applyServerData(pendingRooms, chat.api.account)
        }

        // Start the collab chats that were waiting for a service.
        val waitingCollabList = handler.getImpl().cache.getWaitingCollabList()
        // Each waiting entry is destructured into jid, subject, members and account, in that
        // order, for initCollabChat.
        waitingCollabList.forEach {
            (jid, subject, members, account) ->
            handler.getImpl().initCollabChat(jid, subject, members, account)
                .doOnError { CrashInDebug.with(it.localizedMessage, it) }
        }

        // The list is cleared even when a start fails, because errors are only reported and the
        // chat is not queued again.
        waitingCollabList.clear()
    }
}
