/*
 * Runnable that marks the messages in provider.list between first and last as read; note that the
 * constructor takes last before first. When last reaches the list's end, the whole chat room or
 * one-to-one conversation is marked read in one call. Otherwise only the unread items in range are
 * handled: chat rooms through an asynchronous repository lookup kept in provider.disposables, and
 * one-to-one conversations synchronously through imData. Provider state is read fresh on every
 * run.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.roomdb.entities.MessageReadState
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.entities.isFileTransferUnread
import com.lanvino.common.controller.im.storiodb.entities.markRead
import com.lanvino.common.util.Log
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

/**
 * Marks messages as read when the visible range first..last (inclusive indices into provider.list)
 * changes.
 */
internal class InstantMessageDataProviderMarkVisibleMessagesReadTask(
    private val provider: InstantMessageDataProvider,
    private val last: Int,
    private val first: Int
) : Runnable {

    override fun run() {
        val listSize = provider.list.size

        //ignore notification when it is not initialized
        if (listSize <= 0 || (provider.imConversationData == null && provider.chatRoom == null))
            return

        // With 10 items, last = 9 counts as reaching the end, so the whole conversation or room is
        // marked read at once.
        val isGreaterOrEqualMaxLimit = last >= listSize - 1
        if (isGreaterOrEqualMaxLimit) {
            // A chat room takes priority; the one-to-one conversation path runs only when chatRoom
            // is null.
            provider.chatRoom?.also {
                // The room must already have a database id; the !! throws NullPointerException
                // otherwise.
                provider.imData.chatRepo.markReadChatRoom(it.id!!)
            } ?: run {
                // This line runs only when chatRoom is null, so the guard at the top guarantees
                // that imConversationData is set here.
                provider.imData.markMessagesRead(provider.imConversationData?.id!!)
            }
        } else if (first < 0 || last < 0 || provider.list.size <= first || provider.list.size <= last) {
            // Rejects out-of-range indices; for example, with 10 items and first = last = -1, last
            // < 9 skips the end branch, then first < 0 returns here.
            return
        } else {
            provider.chatRoom?.also {
                // subList's end is exclusive, so last + 1 includes the last visible item.
                val messagesToMarkAsRead = provider.list.subList(first, last + 1)

                // Only items the list still shows as unread are looked up, which keeps the query
                // small.
                val ids = messagesToMarkAsRead.filter { !it.isRead }.map { it.id }

                if (ids.isNotEmpty()) {
                    // The subscription is stored with the provider's other subscriptions in
                    // provider.disposables, so it is disposed along with them.
                    provider.disposables.add(
                        provider.imData.chatRepo.getMessagesWithIds(ids)
                            .observeOn(Schedulers.from(provider.imExecutorService as Executor))
                            .subscribe(
                                { messages ->
                                    val unreadMessages = messages.filter { it.readState != MessageReadState.READ }
                                    // Items picked by the list's isRead are checked again against
                                    // the loaded readState, and only rows not yet READ are changed
                                    // and written.
                                    unreadMessages.forEach {
                                        it.readState = MessageReadState.READ
                                    }
                                    // Runs on imExecutorService because of the observeOn above;
                                    // markRead is called even when the filter left no messages.
                                    provider.imData.chatRepo.markRead(unreadMessages)
                                },
                                {
                                    // A failed lookup is only logged; no messages are marked read
                                    // in that case.
                                    Log.e("InstantMessageDataProvider", "No messages found")
                                }
                            )
                    )
                }
            } ?: run {
                val messagesToMarkAsRead = ArrayList<InstantMessageData>()
                // The inclusive range matches subList(first, last + 1) in the chat room branch.
                for (i in first..last) { // mark as displayed
                    // The index is in range because the bounds check above rejected any first or
                    // last outside the list.
                    val item = provider.list[i]

                    // Unread file transfers are processed even when the message itself is read.
                    if (item.isRead && !item.isFileTransferUnread)
                        continue

                    // Items with no stored message are skipped silently.
                    val message = provider.imData.getMessageById(item.id)
                    if (message != null) {
                        // This changes the loaded message in memory only; the markMessagesRead
                        // call after the loop persists it in one batched write.
                        message.markRead()
                        messagesToMarkAsRead.add(message)
                    }
                }

                // Skips the write entirely when nothing in the range needed marking.
                if (messagesToMarkAsRead.isNotEmpty()) {
                    provider.imData.markMessagesRead(messagesToMarkAsRead)
                }
            }
        }
    }
}
