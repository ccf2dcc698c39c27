/*
 * Runnable that registers one XMPP account afresh with ChatRoomApiImpl. It first clears the
 * account's earlier state, then marks the account active and replaces its JoinedRoomSyncApiImpl.
 * Next it subscribes to that api's joined-room list, and only then asks it to fetch. Every step
 * edits ChatRoomApiImpl's shared collections directly; all are keyed by the XmppAccount except
 * serviceForAccount, which is checked by the user@domain string.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.chatroom.joinedroom.JoinedRoomSyncApiImpl
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppAccount
import java.util.concurrent.ExecutorService

internal class ChatRoomApiImplAccountConnectedTask(private val chatRoomApi: ChatRoomApiImpl, private val xmppAccount: XmppAccount) : Runnable {
    override fun run() {
        // disconnect account
        chatRoomApi.accountDisconnected(xmppAccount)
        // Disconnect and cache clear run first, so a reconnect starts from empty state for this
        // account.
        chatRoomApi.clearCacheForAccount(xmppAccount)

        Log.d("ChatRoomApi", "accountConnected ${xmppAccount.getUserAtDomain()}")

        // create new sync api
        chatRoomApi.activeAccounts.add(xmppAccount)
        // Any older sync api for the account is dropped before its replacement is stored under the
        // same key.
        if (chatRoomApi.joinedRoomSyncApis.containsKey(xmppAccount)) {
            chatRoomApi.joinedRoomSyncApis.remove(xmppAccount)
        }
        // The cast throws ClassCastException unless imExecutorService is an ExecutorService at
        // runtime; the new api shares that executor and chatRepo with ChatRoomApiImpl.
        val accountSync = JoinedRoomSyncApiImpl(xmppAccount, chatRoomApi.imExecutorService as ExecutorService, chatRoomApi.chatRepo)
        // The api is stored before the subscription and the fetch, so other ChatRoomApiImpl code
        // can reach it while its first list loads.
        chatRoomApi.joinedRoomSyncApis[xmppAccount] = accountSync

        // apply the joined rooms now if the service is known, otherwise keep them until it is
        chatRoomApi.syncDisposables.put(xmppAccount, accountSync
                .joinRoomsListChangedObservable()
                .subscribe({ activeJoinedRoom ->
                    if (chatRoomApi.serviceForAccount.containsKey(xmppAccount.getUserAtDomain())) {
                        // Rooms are applied only once the account's service is known by its
                        // user@domain key.
                        chatRoomApi.applyServerData(activeJoinedRoom, xmppAccount)
                    } else {
                        // Only the latest joined-room list per account is kept until the service
                        // is known.
                        chatRoomApi.pendingRoomSyncing.put(xmppAccount, activeJoinedRoom)
                    }
                }, { error ->
                    CrashInDebug.with("ChatRoomApi", error)
                }))

        // Fetch runs after subscribing, so the first changed list reaches the handler above.
        Log.d("ChatRoomApi", "Calling fetchAndUpdate().")
        accountSync.fetchAndUpdate()
    }
}
