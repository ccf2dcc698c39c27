/*
 * Rebuilds the list of rooms the server reported for one account, on the IM executor. Each room in
 * the event becomes a LocalRoomInfo that carries the account's user@domain. The list then replaces
 * the server rooms in the repository, public rooms missing from it are marked offline, and the
 * room names are sent to roomListChangedObserver.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.roomdb.LocalRoomInfo
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.pb.Xmppmultiuserchat

private const val TAG = "ChatRoomApi"

/**
 * Handler for when an API signals that rooms were retrieved from the server.
 *
 * @property msg the event
 */
internal class ChatRoomApiImplHandlerOnRoomListRetrievedTask(
    private val handler: ChatRoomApiImplHandler,
    private val msg: Xmppmultiuserchat.XmppMultiUserChatEvents.RoomListRetrievedEvent,
    private val account: XmppAccount) : Runnable {

    override fun run() {
        // Collect the rooms reported by the server.
        val roomListRet = ArrayList<LocalRoomInfo>()

        // Log all room keys in db.
        val allKeys = handler.getImpl().chatRepo.allChatRooms.map { it.chatKey }.joinToString()
        Log.d(TAG, "ROOM_KEYS_IN_DB $allKeys")

        // A room whose JID fails to parse ends the loop, so only the rooms before it are kept and
        // the list is still stored below.
        try {
            msg.roomsList.forEach {
                // Description and creation time are set to an empty string and 0 for every room.
                roomListRet.add(LocalRoomInfo(
                    name = it.name,
                    accId = account.getUserAtDomain(),
                    jid = Jid.fromString(it.jid),
                    description = "", creationTime = 0L))
            }
        } catch (e: Exception) {
            // The exception is passed to CrashInDebug and not rethrown, so the steps below still
            // run.
            CrashInDebug.with(TAG, e)
        }

        // Observers get only the names, in server order, and only for rooms that were parsed
        // before any failure.
        with(handler.getImpl()) {
            // Runs even when parsing failed, so the server room list is replaced with whatever was
            // collected, possibly empty.
            chatRepo.serverRoomsRepo.replace(roomListRet)

            // Mark public rooms that are no longer on the server as being offline.
            markPublicRoomsNotOnServerAsOffline(account)

            // Notify listeners that the room list changed.
            roomListChangedObserver.onNext(roomListRet.map { it.name })
        }
    }
}
