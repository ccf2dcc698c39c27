/*
 * Keeps an in-memory registry of SDK multi-user chat handles, each paired with a room Jid, a join
 * state and flags, and answers lookups by handle() or by Jid. Nearly every method is @Synchronized
 * on the cache instance and scans items linearly, returning the first match. Collab rooms are
 * tracked twice: as items flagged isCollab and as Jids in collabChats, which addAsCollabChat fills
 * and remove(xmppChat) drains. The Jid-taking add overloads first drop any item with the same
 * handle, so those paths keep one item per handle.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.v2.InvalidJid
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.controller.im.xmppgroup.CollabChatInfo
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppApiMultiUserChat
import com.rendator.sdk.XmppMultiUserChat

class ChatRoomCache {
    /**
     * A LinkedHashSet keeps insertion order and ignores duplicate Jids; isCollab reads only this
     * set, not the items.
     */
    private val collabChats: LinkedHashSet<Jid> = LinkedHashSet()
    private val collabWaitingList: ArrayList<CollabChatInfo> = ArrayList()
    /**
     * Order matters because every lookup returns the first matching item.
     */
    val items: MutableList<ChatRoomCacheItem> = mutableListOf()

    fun getWaitingCollabList(): MutableList<CollabChatInfo> {
        return collabWaitingList
    }

    @Synchronized
    fun getChatKeyByChat(xmppChat: XmppMultiUserChat): Jid? {
        return items.firstOrNull { it.xmppChat.handle() == xmppChat.handle() }?.chatKey
    }

    @Synchronized
    fun getChatRoomCacheItem(xmppChat: XmppMultiUserChat) =
        items.firstOrNull { xmppChat.handle() == it.xmppChat.handle() }

    @Synchronized
    fun getChatRoomCacheItem(chatRoomKey: Jid) =
        items.firstOrNull { chatRoomKey == it.chatKey }

    @Synchronized
    fun getXmppChat(chatRoomKey: Jid) =
        items.firstOrNull { chatRoomKey == it.chatKey }?.xmppChat

    @Synchronized
    fun add(xmppChat: XmppMultiUserChat, notSavedChatRoom: ChatRoom) {
        // The item gets an InvalidJid key, so Jid lookups skip it and only handle lookups find it;
        // no earlier item with that handle is removed first.
        items.add(ChatRoomCacheItem(xmppChat = xmppChat, chatKey = InvalidJid(), notSavedchatRoom = notSavedChatRoom))
    }

    @Synchronized
    fun add(xmppChat: XmppMultiUserChat, jid: Jid, isCollab: Boolean = false, state: ChatRoomCacheState = ChatRoomCacheState.NOT_IN_CHAT_ROOM) {
        // Removing first replaces any older item for this handle, and if that item was collab its
        // Jid leaves collabChats.
        remove(xmppChat)
        items.add(ChatRoomCacheItem(xmppChat = xmppChat, chatKey = jid, state = state, isCollab = isCollab))
    }

    /**
     * The lookup and the add each take the lock separately. On a miss, createChat gets
     * chatRoomKey.userAtDomain and the new handle is cached as NOT_IN_CHAT_ROOM and not collab; a
     * later call returns that cached handle.
     */
    fun getOrCreateMultiUserChat(chatRoomKey: Jid, api: XmppApiMultiUserChat): XmppMultiUserChat {
        return getXmppChat(chatRoomKey)
            ?: run {
                val handle = api.createChat(chatRoomKey.userAtDomain)
                add(handle, chatRoomKey)
                handle
            }
    }

    @Synchronized
    fun remove(xmppChat: XmppMultiUserChat) {
        items.firstOrNull { xmppChat.handle() == it.xmppChat.handle() }?.let {
            if (it.isCollab) {
                collabChats.remove(it.chatKey)
            }
            items.remove(it)
        }
    }

    /**
     * Only the first item with this Jid is removed, and collabChats is left unchanged.
     */
    @Synchronized
    fun remove(jid: Jid) {
        items.firstOrNull { jid == it.chatKey }?.let {
            items.remove(it)
        }
    }

    @Synchronized
    fun deleteChatRoom(jid: Jid) {
        // Only the first matching item goes into the list, so at most one item is removed.
        val list = mutableListOf<ChatRoomCacheItem>()
        items.firstOrNull { it.chatKey == jid }?.let {
            list.add(it)
        }
        items.removeAll(list)
    }

    @Synchronized
    fun setReady(jid: Jid) {
        items.firstOrNull { it.chatKey == jid }?.let {
            it.ready = true
        }
    }

    @Synchronized
    fun isReady(chat: XmppMultiUserChat): Boolean {
        // An unknown chat counts as not ready.
        return items.firstOrNull { it.xmppChat.handle() == chat.handle() }?.ready ?: false
    }

    @Synchronized
    fun clearCacheForAccount(account: XmppAccount) {
        Log.d("ChatRoomApi", "clearCacheForAccount old size: ${items.size}")
        // Items are matched by the account's userAtDomain string, not by account identity.
        val list = items.filter {
            it.xmppChat.api.account.userAtDomain == account.userAtDomain
        }
        Log.d("ChatRoomApi", "clearCacheForAccount to remove: ${items.joinToString()}")
        items.removeAll(list)
        Log.d("ChatRoomApi", "clearCacheForAccount new size: ${items.size}")
    }

    @Synchronized
    fun addAsCollabChat(xmppChat: XmppMultiUserChat, jid: Jid, state: ChatRoomCacheState = ChatRoomCacheState.NOT_IN_CHAT_ROOM) {
        remove(xmppChat)
        items.add(ChatRoomCacheItem(xmppChat, jid, state = state, isCollab = true))
        if (!collabChats.contains(jid)) {
            collabChats.add(jid)
        }
    }

    fun addToCollabWaitingList(collabChatInfo: CollabChatInfo) {
        collabWaitingList.add(collabChatInfo)
    }

    @Synchronized
    fun isCollab(jid: Jid) = collabChats.contains(jid)

    /**
     * Returns null both when no item exists and when isPublic was never set.
     */
    @Synchronized
    fun isPublic(jid: Jid) = items.firstOrNull { it.chatKey == jid }?.isPublic

    @Synchronized
    fun joined(jid: Jid) = items.firstOrNull { it.chatKey == jid }?.let {
        // Only the two JOINED states count, and an unknown Jid gives false.
        it.state == ChatRoomCacheState.JOINED_SYNCED || it.state == ChatRoomCacheState.JOINED_WAITING_FOR_SYNC } ?: false

    @Synchronized
    fun setState(stateEvent: ChatRoomStateEvent) {
        items.firstOrNull { it.chatKey == stateEvent.key }?.let {
            Log.d("ChatRoomApi", "Chat: [${it.chatKey}] set State from: ${it.state} to: ${stateEvent.state}")
            it.state = stateEvent.state
        }
    }

    @Synchronized
    fun setState(chat: XmppMultiUserChat, state: ChatRoomCacheState) {
        // The nested @Synchronized call re-enters the monitor this thread already holds, so it
        // does not block.
        getChatRoomCacheItem(chat)?.let {
            Log.d("ChatRoomApi", "Chat: [${it.chatKey}] set State from: ${it.state} to: $state")
            it.state = state
        }
    }

    @Synchronized
    fun hasWaitingToJoinChats() = items.any { it.state == ChatRoomCacheState.WAITING_TO_JOIN }

    /**
     * Returns null for an unknown Jid, which differs from NOT_IN_CHAT_ROOM.
     */
    @Synchronized
    fun getState(jid: Jid) = items.firstOrNull { it.chatKey == jid }?.state
}
