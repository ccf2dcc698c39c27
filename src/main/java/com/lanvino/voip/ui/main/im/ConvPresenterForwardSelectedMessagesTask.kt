/*
 * Runnable that turns a forward request into a FORWARD_MESSAGES event on the presenter. It
 * validates the buddies and builds a bundle of buddy keys, file strings and possibly truncated
 * text. It then takes one of two paths: for several buddies it asks the chat-room API for a new
 * group chat and fires the event later with a room-based bundle. Otherwise it derives a
 * conversation type from the single buddy and fires the prepared bundle at once. The only
 * presenter state it writes is forwardToGroupChatDisposable.
 */
package com.lanvino.voip.ui.main.im

import android.os.Bundle

import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl.StartNewGroupChatResult
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.SdkStringCutter
import com.lanvino.voip.R

internal class ConvPresenterForwardSelectedMessagesTask(
        private val presenter: ConvPresenter,
        private val buddyList: Collection<Buddy>,
        private val message: String,
        private val files: List<FileInfo>

) : Runnable {

    /**
     * Forwards the selected text and files to one or more buddies, opening a group chat when there
     * are several.
     */
    override fun run() {
        // Invalid buddy lists end with a toast and no forward event.
        if (!presenter.isBuddyListValid(buddyList)) {

            presenter.firePresenterEvent(ConvPresenter.Events.SHOW_TOAST,
                    R.string.tUnableToCreateSessionForBuddies)
            return
        }

        // A local copy is needed because message is read-only and may be replaced by its truncated
        // form below.
        var tempMessage = message
        val bundle = Bundle()
        // The keys are copied into an ArrayList because Bundle.putStringArrayList takes that
        // concrete type; their order follows the iteration order of buddyList.
        val buddyIds = ArrayList<String>().apply {
            addAll(buddyList.map { it.buddyKey })
        }
        bundle.putStringArrayList("BUDDY_IDS", buddyIds)

        if (files.isNotEmpty()) {
            // Files are only added when present, so an empty list leaves the key absent.
            bundle.putStringArray("FILES_TO_SEND", files.map { it.asString }.toTypedArray())
        }

        // Overlong messages are cut down before forwarding
        val maxLength = 1000
        // Example: a 1500-character message is cut to at most 1000 before forwarding, and the user
        // is told.
        if (tempMessage.length > maxLength) {
            tempMessage = SdkStringCutter.truncate(tempMessage, maxLength)

            presenter.firePresenterEvent(
                    ConvPresenter.Events.SHOW_TOAST,
                    R.string.tMaximumLengthOfMessageReached
            )
        }

        // Defaults to XMPP; only a single SIP or SMS API buddy changes it.
        var chatType = ChatType.XMPP.typeId
        // An empty list, if isBuddyListValid lets it through, skips both branches and fires the
        // prepared bundle with the XMPP type.
        if (buddyList.isNotEmpty()) {
            if (buddyList.size > 1) {
                // Drops any earlier group-chat request so only the latest result fires an event.
                presenter.forwardToGroupChatDisposable?.dispose()

                // The callbacks run after run has returned, on whatever thread createGroupChat
                // emits on, and they see tempMessage already truncated.
                presenter.forwardToGroupChatDisposable = presenter.chatApi.chatRoomApi.createGroupChat(buddyList.map { it.buddyKey })
                        .subscribe(
                                { result ->
                                    when (result) {
                                        is StartNewGroupChatResult.Success -> {
                                            val data = Bundle()
                                            // Blank text is left out, so the receiver sees no
                                            // input text rather than whitespace.
                                            if (tempMessage.isNotBlank()) {
                                                data.putString("INPUT_TEXT", tempMessage)
                                            }

                                            // This bundle carries the room id instead of BUDDY_IDS
                                            // and has no CONVERSATION_TYPE.
                                            data.putLong("CHAT_ROOM", result.chatRoom.id)

                                            // Only file upload can send to a room; file transfer is one-on-one only.
                                            if (files.isNotEmpty() && presenter.chatApi.canSendAFile(Conversation.ChatRoom(result.chatRoom))) {
                                                // If the room cannot take files, they are left out
                                                // while the text is still forwarded.
                                                data.putStringArray("FILES_TO_SEND", files.map { it.asString }.toTypedArray())
                                            }

                                            presenter.firePresenterEvent(ConvPresenter.Events.FORWARD_MESSAGES, data)
                                        }

                                        is StartNewGroupChatResult.Error -> {
                                            // Error and timeout results only show a toast; no
                                            // FORWARD_MESSAGES event fires, so nothing is
                                            // forwarded.
                                            presenter.toaster.toastLongWhenInForeground(result.message)
                                        }

                                        StartNewGroupChatResult.Timeout -> {
                                            presenter.toaster.toastLongWhenInForeground(
                                                    presenter.getString(R.string.tOperationHasTimedOut)
                                            )
                                        }
                                    }
                                },
                                { CrashInDebug.with("ConvPresenter", it) }
                        )

                // The group path fires its own event when the chat exists, so the shared bundle
                // below is not sent.
                return
            } else {
                // The type comes from parsing the buddy key into a Participant, not from the Buddy
                // object itself.
                val participant = Participant(buddyList.first().buddyKey)
                when (participant.type) {
                    EAccountType.Sip -> chatType = ChatType.SIP.typeId
                    EAccountType.SmsApi -> chatType = ChatType.SMS_API.typeId
                    else -> {
                    }
                }
            }
        }

        // Example: a message of three spaces forwards only the buddy ids and files, with no
        // INPUT_TEXT key.
        if (tempMessage.isNotBlank()) {
            bundle.putString("INPUT_TEXT", tempMessage)
        }

        bundle.putInt("CONVERSATION_TYPE", chatType)

        // This event fires synchronously within run, unlike the group path, which fires from its
        // subscription callback.
        presenter.firePresenterEvent(ConvPresenter.Events.FORWARD_MESSAGES, bundle)
    }
}
