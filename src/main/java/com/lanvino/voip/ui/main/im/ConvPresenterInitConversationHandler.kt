/*
 * Consumer that receives the result of bundle parsing and finishes opening a conversation screen.
 * On success it starts type-specific work: a contact lookup when the presenter is of SMS type, or
 * typing and room-state tracking when a chat room is set. It then pushes the loaded data to the
 * data provider and replays any text, files or file-transfer acceptance carried in the bundle.
 * Finally it subscribes to removal of this conversation. It also serves as the ConversationSetup
 * for the filters and handlers it creates, so they reach the presenter through it, and its
 * subscriptions go into presenter.disposables.
 */
package com.lanvino.voip.ui.main.im

import android.os.Bundle
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.uireusable.datatypes.MessageListItemData
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

/**
 * Runs once the bundle has been parsed; the Boolean says whether parsing succeeded, and false
 * sends the user back up.
 */
internal class ConvPresenterInitConversationHandler(
    override val presenter: ConvPresenter,
    private val bundle: Bundle
) : Consumer<Boolean>, ConversationSetup {
    override fun accept(it: Boolean) {
        if (it) {
            // This branch reads imConversationData through !!, so it must be set whenever
            // isSmsType is true, or the call throws.
            if (presenter.isSmsType) {
                // A null address is treated like an empty one, so no contact lookup starts for it.
                var imAddress = BuddyKeyUtils.getImAdressFromNewBuddyKey(presenter.imConversationData!!.remoteKey)
                if (imAddress == null) {
                    imAddress = ""
                }
                if (imAddress.isNotEmpty()) {
                    presenter.findContactByNumberAsync(imAddress)
                }
            } else if (presenter.chatRoom != null) {
                // This call is made for every room kind, ahead of the kind check, with the room's
                // chat key and id.
                presenter.chatApi.chatRoomApi.isSomebodyTyping(
                    presenter.chatRoom!!.chatKey,
                    presenter.chatRoom!!.id
                )

                // Only the ChatRoom kind subscribes to room state changes; the subscription is
                // held in the presenter's disposables.
                if (presenter.chatRoom!!.kind === ChatRoom.Kind.ChatRoom) {
                    // Passing this as the ConversationSetup lets the filter reread
                    // presenter.chatRoom for each event rather than fixing it at subscription.
                    presenter.chatApi.chatRoomApi
                        .onChatRoomStateObservable
                        .filter(ConvPresenterCurrentRoomStateFilter(this))
                        .subscribe(
                            ConvPresenterRoomStateChangeHandler(this),
                            ConvPresenterRoomStateErrorHandler
                        )
                        .addTo(presenter.disposables)
                }
            }
            // Everything from here on runs for SMS, room and other conversations alike, as long as
            // parsing succeeded.
            Log.d("ConvPresenter", "Init Conversation")
            presenter.firePresenterEvent(ConvPresenter.Events.CLOSE_SEARCH_VIEW)
            // The data provider gets both fields, either of which may be null; the
            // conversation-updated event fires after they are set.
            presenter.dataProvider.setChatData(
                presenter.imConversationData,
                presenter.chatRoom
            )
            presenter.firePresenterEvent(ConvPresenter.Events.CONVERSATION_UPDATED)
            // The default applies both when the key is missing and when it holds null, so
            // prepareInputText never receives null.
            presenter.prepareInputText(bundle.getString("KEY_TEXT_FOR_TEXT_EDIT", ""))

            // A key that is present but holds null is logged and nothing is sent.
            if (bundle.containsKey("INPUT_TEXT")) {
                // This is the same key that ConvPresenterForwardSelectedMessagesTask writes; any
                // text is sent before the files below.
                val messageText = bundle.getString("INPUT_TEXT")
                Log.d("ConvPresenter", "Trying to send message")
                if (messageText == null) {
                    Log.d(
                        "ConvPresenter",
                        "Message retrieved from bundle is null. Sending message failed."
                    )
                } else {
                    presenter.sendMessage(messageText)
                }
            }
            // Paths that FileInfo.from cannot turn into a file are dropped, so sendFiles may get a
            // shorter list, or an empty one.
            if (bundle.containsKey("FILES_TO_SEND")) {
                val pathsToFiles = bundle.getStringArray("FILES_TO_SEND")
                // A null array and an empty one are reported alike, and sendFiles is not called
                // for either.
                if (pathsToFiles == null) {
                    CrashInDebug.with("ConvPresenter", "No files to send.")
                } else if (pathsToFiles.isEmpty()) {
                    CrashInDebug.with("ConvPresenter", "No files to send.")
                } else {
                    // Example: for paths a, b and c where only b fails FileInfo.from, sendFiles
                    // gets the list a, c in the original order.
                    val files = ArrayList<FileInfo>()
                    for (path in pathsToFiles) {
                        val fi = FileInfo.from(path)
                        if (fi != null) {
                            files.add(fi)
                        }
                    }
                    presenter.sendFiles(files)
                }
            }

            if (bundle.containsKey("ACCEPT_FILE_TRANSFER_MESSAGE_ID")) {
                // getLong returns 0 when the key holds no long, and the lookup then simply finds
                // no message.
                val messageId = bundle.getLong("ACCEPT_FILE_TRANSFER_MESSAGE_ID")
                // The lookup returns its result directly; a missing message is only logged and
                // nothing is accepted.
                val message = presenter.imData.getMessageById(messageId)
                if (message == null) {
                    Log.e("ConvPresenter", "Message not forund for id: $messageId")
                } else {
                    // acceptIncomingFileClicked takes list-item data, so the stored message is
                    // wrapped first.
                    val data = MessageListItemData(message)
                    presenter.acceptIncomingFileClicked(data)
                }
            }

            // Watch for removal of this conversation
            presenter.imData.conversationRemoved
                .filter(ConvPresenterCurrentConversationFilter(this))
                .subscribe(
                    ConvPresenterConversationRemovedHandler(this),
                    ConvPresenterConversationRemovedErrorHandler
                )
                .addTo(presenter.disposables)
        } else {
            // Parsing failed, so the screen is cleaned up and left without any of the steps above.
            Log.w("ConvPresenter", "Parsing of bundle failed.")
            presenter.cleanAndGoUp()
        }
    }
}
