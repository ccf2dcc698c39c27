package com.lanvino.voip.ui.main.im

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.storiodb.entities.isIncomingFile
import com.lanvino.common.controller.im.storiodb.entities.isOutgoingFT
import com.lanvino.common.controller.im.storiodb.entities.isTransfer
import com.lanvino.common.storage.ExternalStorage
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ConversationScreenBinding
import com.lanvino.voip.ui.main.im.chatroom.mentions.ChatRoomMentionsAdapter
import com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView
import com.lanvino.voip.ui.main.im.filetransfer.FilePickerScreen
import com.lanvino.voip.ui.main.im.filetransfer.GalleryScreen
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.shared.pickers.BuddyPickerScreen
import com.lanvino.voip.ui.shared.pickers.ContactPickerScreen

open class ConvScreen<P : ConvPresenter?> : AbstractScreen<P, ConversationScreenBinding>(),
    View.OnKeyListener, ComposeMessageView.ActionsController {
    /**
     * Id of the message last long-clicked, with -1 as the value before any click; the
     * single-message forward, delete and details dialogs all act on it.
     */
    private var lastLongClickedItemId: Long = -1
    private lateinit var adapter: ConvAdapter
    private lateinit var composeView: ComposeMessageView
    private lateinit var chatRoomMentionsAdapter: ChatRoomMentionsAdapter
    private lateinit var condensedParticipantsContainer: ViewGroup
    private lateinit var expandedParticipantsContainer: ViewGroup
    private lateinit var swipeRefresh: SwipeRefreshLayout

    /**
     * @return true if the composed message was sent
     */
    private fun sendMessage(): Boolean {
        // Under Wi-Fi-only registration with no Wi-Fi, the user gets the Wi-Fi warning and the
        // composed text stays in the field.
        if (getPresenter()!!.isWifiOnlyRegistration && getPresenter()!!
                .noWiFiConnectivity()
        ) {
            checkWiFiWarning()
            return false
        }
        if (!canSendMessage(true)) {
            return false
        }

        // Display names in the composed text are replaced with mention markup before sending, so
        // the presenter receives the converted text rather than what is shown.
        val chatText = replaceDisplayNamesWithMentions(composeView.compose.text as Spanned)

        val result = getPresenter()!!.sendMessage(chatText.toString())
        // The field and the saved unsent draft are cleared only when the presenter reports
        // success, so a failed send keeps the text for another try.
        if (result) {
            composeView.compose.setText("")
            getPresenter()!!.lastUnsentMessage = null
        }
        return result
    }

    /**
     * The presenter returns 0 when sending is allowed, or otherwise a string resource id that is
     * shown as a toast when requested and the screen is visible.
     */
    private fun canSendMessage(showNotice: Boolean): Boolean {
        val errorRes = getPresenter()!!.canSendMessages()
        if (showNotice && errorRes != 0 && isVisible) {
            toastShort(errorRes)
        }
        return errorRes == 0
    }

    /**
     * The adapter and the mentions adapter are released after the base screen's own teardown.
     */
    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        adapter.cleanup()
        chatRoomMentionsAdapter.close()
    }

    /**
     * Results from the number chooser start a call; results from the SMS picker forward either the
     * current selection or the single long-clicked message, depending on "ACTION".
     */
    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)
        if (sender == EMainScreenList.CHOOSE_NUMBER_OF_BUDDY) {
            val destAddressNumber = message.getString("RESULT_SELECTED_NUMBER")
            getPresenter()!!.callXmppNumber(destAddressNumber)
        } else if (sender == EMainScreenList.SMS_PICKER) {
            invalidateMenu()
            if (message.containsKey("ACTION")) {
                when (message.getString("ACTION")) {
                    "FORWARD_MESSAGES" -> {
                        //ACTION add dest numbers to send multiple messages
                        val destPhones =
                            message.getParcelableArrayList<Parcelable>("selected_numbers")
                        // A result without "selected_numbers" forwards nothing.
                        if (destPhones != null) {
                            getPresenter()!!.forwardSelectedSMSMessagesTo(destPhones)
                        }
                    }

                    "FORWARD_MESSAGE" -> {
                        //ACTION add dest numbers to send single message
                        val destPhonesSingle =
                            message.getParcelableArrayList<Parcelable>("selected_numbers")
                        if (destPhonesSingle != null) {
                            getPresenter()!!.forwardSMSMessageTo(
                                destPhonesSingle,
                                lastLongClickedItemId
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onNewMessageObject(message: Any, sender: IScreenEnum) {
        if (sender == EMainScreenList.BUDDY_PICKER) {
            handleBuddyPickerMessageAction(message as BuddyPickerScreen.Result)
        } else if (sender == EMainScreenList.FILE_PICKER) {
            val result = message as FilePickerScreen.Result
            BIAnalytics.get().reportUIClick(" file-transfer-send")
            if (result.files.isEmpty()) {
                toastShort(R.string.tNoFiles)
                return
            }
            // Plain file paths are sent as picked; content URIs are first copied into app storage
            // so every entry handed to sendFiles is a FilePath.
            val list = result.files.filterIsInstance<FileInfo.FilePath>().toMutableList()

            for (contentUri in result.files.filterIsInstance<FileInfo.ContentUri>()) {
                val uri = contentUri.uri
                if (uri != null) {
                    val file = ExternalStorage.copyFileFromUriToAppStorage(
                        uri,
                        activity.contentResolver,
                        activity
                    )
                    // A URI that cannot be copied is dropped from the batch while the rest are
                    // still sent; a null URI is skipped without notice.
                    if (file != null) {
                        list.add(FileInfo.FilePath(file.absolutePath))
                    } else {
                        CrashInDebug.with("ConvScreen", "File not extracted")
                    }
                }
            }
            getPresenter()!!.sendFiles(list)
        } else if (sender == EMainScreenList.GALLERY) {
            val result = message as GalleryScreen.Result
            BIAnalytics.get().reportUIClick(" file-transfer-send")
            if (result.galleryItems.isEmpty()) {
                toastShort(R.string.tNoImages)
                return
            }
            getPresenter()!!.sendImages(result.galleryItems)
        } else if (sender == EMainScreenList.CONTACT_PICKER) {
            val result = message as ContactPickerScreen.Result
            getPresenter()!!.handleAddToExisting(result.androidContact.contactId)
        } else {
            super.onNewMessageObject(message, sender)
        }
    }

    private fun handleBuddyPickerMessageAction(message: BuddyPickerScreen.Result) {
        invalidateMenu()
        // A buddy-picker result that carries an "ACTION" key is treated as a forward; one without
        // it adds the picked buddies as participants, keeping only XmppBuddy entries.
        if (message.originalBundle.containsKey("ACTION")) {
            when (message.originalBundle.getString("ACTION")) {
                "FORWARD_MESSAGES" -> {
                    getPresenter()!!.forwardSelectedMessages(message.buddies)
                }
            }

            // Runs after the "FORWARD_MESSAGES" branch with its own match on the same action, so a
            // given result triggers at most one of the two forwards; the single-message forward
            // targets the item held in lastLongClickedItemId.
            when (message.originalBundle.getString("ACTION")) {
                "FORWARD_MESSAGE" -> {
                    getPresenter()!!
                        .forwardMessageAtPosition(message.buddies, lastLongClickedItemId)
                }
            }
        } else {
            getPresenter()!!.addParticipants(message.buddies.filterIsInstance<XmppBuddy>())
        }
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        when (which) {
            851969 -> {
                return ScreenHolderDialog.builder(activity)
                    .screen(EMainScreenList.CONTACT_EDIT)
                    .style(4)
                    .bundle(data).build()
            }

            13631492 -> {
                val resIdMessage: Int
                // A group chat room gets room-specific wording; any other kind, including a null
                // chat room, gets the generic confirmation.
                when (getPresenter()!!.chatRoom?.kind) {
                    ChatRoom.Kind.ChatRoom -> resIdMessage =
                        R.string.tChatRoomAreYouSureYouWantToDeleteThisRoom

                    else -> resIdMessage = R.string.tAreYouSureDialog
                }
                val dlgDelConvBuilder = AlertDialog.Builder(activity!!)
                dlgDelConvBuilder.setMessage(getString(resIdMessage))
                    .setCancelable(false)
                    .setPositiveButton(
                        getString(R.string.tYes)
                    ) { dialog, id ->
                        getPresenter()!!
                            .handleDeleteConversation()
                    }
                    .setNegativeButton(
                        getString(R.string.tNo),
                        ConvScreenCreateDialogClosure6
                    )
                return dlgDelConvBuilder.create()
            }

            13631491 -> {
                val dlgDeleteMessageBuilder = AlertDialog.Builder(activity!!)
                dlgDeleteMessageBuilder.setTitle(R.string.tDelete)
                    .setMessage(getString(R.string.tDeleteMessage))
                    .setIcon(R.drawable.ic_delete)
                    .setCancelable(true)
                    .setPositiveButton(R.string.tYes) { dialog, which ->
                        getPresenter()!!
                            .deleteSelectedMessage(lastLongClickedItemId)
                    }
                    .setNegativeButton(R.string.tNo, ConvScreenCreateDialogClosure4)
                return dlgDeleteMessageBuilder.create()
            }

            13631490 -> {
                val dlgDeleteMessagesBuilder = AlertDialog.Builder(activity!!)
                // The message text is formatted with the adapter's count of selected messages.
                dlgDeleteMessagesBuilder.setTitle(R.string.tDelete)
                    .setMessage(
                        String.format(
                            getString(R.string.tDeleteMessages),
                            adapter.selectedMessageCount
                        )
                    )
                    .setIcon(R.drawable.ic_delete)
                    .setCancelable(true)
                    .setPositiveButton(R.string.tYes) { dialog, which ->
                        getPresenter()!!
                            .deleteSelectedMessages()
                    }
                    .setNegativeButton(R.string.tNo, ConvScreenCreateDialogClosure2)
                return dlgDeleteMessagesBuilder.create()
            }

            // The details dialog shows the presenter's participant names for outgoing messages and
            // transfers, the sender's resolved name for incoming ones, and null for any other
            // kind.
            851975 -> {
                val message = getPresenter()!!.dataProvider
                    .getMessageWithId(lastLongClickedItemId)
                if (message != null) {
                    val participantName =
                        if (message.isOutgoing ||
                            message.isOutgoingFT
                        ) {
                            getPresenter()!!.participantNames
                        } else if (message.isIncoming ||
                            message.isIncomingFile
                        ) {
                            getPresenter()!!.getParticipantName(message.participantName)
                        } else {
                            null
                        }
                    val messageDetails = message.getMessageDetails(
                        activity, getPresenter()!!
                            .chatRoom, participantName
                    )
                    return AlertDialog.Builder(
                        activity!!
                    )
                        .setMessage(messageDetails)
                        .setTitle(R.string.tViewDetailsDialogHeading)
                        .setPositiveButton(
                            R.string.tOk,
                            null
                        )
                        .setCancelable(true).create()
                }
                // With no message found for lastLongClickedItemId, no dialog is created.
                return null
            }

            else -> return super.createDialog(which, data)
        }
    }

    /**
     * The composed text is saved before another screen opens so it can be restored afterwards.
     */
    open fun openForwardToDialog() {
        saveComposedText()
        val args = Bundle()
        args.putString("ACTION", "FORWARD_MESSAGES")
        if (!getPresenter()!!.type.isSMS) {
            // A selection containing transfer messages limits the picker to a single recipient.
            if (getPresenter()!!.dataProvider.hasTransferMessagesInSelection()) {
                args.putInt("max_number_of_choices", 1)
            }

            // When file transfers are selected, the picker offers only XmppBuddy recipients.
            if (getPresenter()!!.dataProvider
                    .selectedFileTransferMessages.isNotEmpty()
            ) {
                args.putSerializable("BUDDY_TYPE", XmppBuddy::class.java)
            }
            showScreenForResult(EMainScreenList.BUDDY_PICKER, args)
        } else {
            showScreenForResult(EMainScreenList.SMS_PICKER, args)
        }
    }

    open fun openForwardMessageToDialog() {
        saveComposedText()
        val args = Bundle()
        args.putString("ACTION", "FORWARD_MESSAGE")
        if (!getPresenter()!!.type.isSMS) {
            val message = getPresenter()!!
                .dataProvider
                .getMessageWithId(lastLongClickedItemId)
            // If the long-clicked message no longer exists, no picker is opened.
            if (message == null) {
                return
            }
            // A transfer message may go to only one XmppBuddy recipient.
            if (message.isTransfer) {
                args.putInt("max_number_of_choices", 1)
                args.putSerializable("BUDDY_TYPE", XmppBuddy::class.java)
            }
            showScreenForResult(EMainScreenList.BUDDY_PICKER, args)
        } else {
            showScreenForResult(EMainScreenList.SMS_PICKER, args)
        }
    }

    /**
     * An empty or null editable clears the field; otherwise the text is restored and the cursor
     * placed at its end.
     */
    private fun setInputText(editable: Editable?) {
        if (!TextUtils.isEmpty(editable)) {
            composeView.compose.setText(editable)
            composeView.compose.setSelection(editable?.length ?: 0)
        } else {
            composeView.compose.setText("")
        }
    }

    /**
     * The expanded and condensed participant panels are always in opposite visibility states.
     */
    private fun setExpandedParticipantsPanelVisibility(visible: Boolean) {
        expandedParticipantsContainer.setVisible(visible)
        condensedParticipantsContainer.setVisible(!visible)
    }

    /**
     * Pull-to-refresh loads older messages; any spinner left showing is stopped here.
     */
    private fun updateSwipeRefresh() {
        swipeRefresh.setOnRefreshListener {
            Log.d("ConvScreen", "onRefresh: ")
            adapter.loadMoreMessages()
        }
        swipeRefresh.isRefreshing = false
    }
}
