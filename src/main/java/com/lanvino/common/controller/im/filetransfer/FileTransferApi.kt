/*
 * Connects an XMPP SDK's file-transfer callbacks to the app's message store. Outgoing files become
 * stored messages plus SDK transfer items. Incoming offers become a conversation, created if
 * absent, plus one stored message per offered item. Two lists of FileTransferInfo map each SDK
 * item handle to a MessageInfo; SDK events, the user's accept, reject and retry calls, and account
 * registration changes look transfers up there and write the resulting status back to the store.
 * Progress percentages collect in a concurrent map and reach the store through a serialized
 * subject.
 */
package com.lanvino.common.controller.im.filetransfer

import android.content.Context
import android.os.Bundle

import com.lanvino.common.R
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.getAccount
import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.isIncomingFT
import com.lanvino.common.controller.im.storiodb.entities.isOutgoingImage
import com.lanvino.common.controller.im.storiodb.entities.isWaitingForUserPrompt
import com.lanvino.common.controller.im.storiodb.entities.moveToFailToReceive
import com.lanvino.common.controller.im.storiodb.entities.moveToFailToSend
import com.lanvino.common.controller.im.storiodb.entities.moveToNotExists
import com.lanvino.common.controller.im.storiodb.entities.moveToRemoteCancel
import com.lanvino.common.controller.im.storiodb.entities.moveToSentStatus
import com.lanvino.common.controller.im.storiodb.entities.moveToUnknownError
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.entities.MessageFlag
import com.lanvino.common.controller.im.storiodb.entities.setFlag
import com.lanvino.common.controller.im.storiodb.entities.MessageStatus
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.ISettingsOwnerObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.storage.ExternalStorage
import com.lanvino.common.storage.MediaStoreStorage
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.xmpp.BareJid
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppApiFileTransfer
import com.rendator.sdk.XmppFileTransfer
import com.rendator.sdk.XmppFileTransferItem
import com.rendator.sdk.handler.XmppFileTransferHandler
import com.rendator.sdk.pb.Xmppfiletransfer.XmppFileTransferEvents

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

/**
 * Implements the SDK handler. Creating an instance already queues work on imExecutor and attaches
 * observers through init, so destroy() must be called to detach the account observer and dispose
 * the subscriptions. The handler itself is registered with an account's SDK file-transfer API only
 * from accountConnected.
 */
class FileTransferApi(
    private val context: Context,
    private val settings: Settings,
    private val accounts: IAccounts,
    private val imExecutor: Executor,
    private val imData: ImData) : XmppFileTransferHandler {

    /**
     * One SDK transfer together with its conversation. `messages` maps each SDK item handle to the
     * MessageInfo that mirrors that item's stored message. Files that did not exist when sent get
     * no entry, so the map can hold fewer entries than the files in the transfer.
     */
    private class FileTransferInfo(
        val conversation: ImConversationData,
        val fileTransfer: XmppFileTransfer,
        val messages: HashMap<Int, MessageInfo>) {

        /**
         * Asks the SDK for each tracked item's ended state instead of trusting the stored status.
         * Returns true for an empty map.
         */
        fun allItemsFinished(): Boolean {
            for ((key) in messages) {
                val item = fileTransfer.getXmppFileTransferItem(key)
                if (!item.itemEnded()) {
                    return false
                }
            }

            return true
        }
    }

    /**
     * Entries are added by send and retry, and removed once all their items have ended, or on
     * destroy. The list is read and changed from SDK callbacks, imExecutor tasks and the send
     * callable.
     */
    private val outgoingTransfers = LinkedList<FileTransferInfo>()
    /**
     * Entries are added in onNewFileTransferEvent and removed only by onFileTransferEndedEvent or
     * destroy.
     */
    private val incomingTransfers = LinkedList<FileTransferInfo>()
    /**
     * Serialized, so onNext calls made from several SDK threads are delivered one at a time. Each
     * emission is the live activeProgresses map, not a copy, so the subscriber reads whatever the
     * map holds when it runs.
     */
    private val progressEvent = PublishSubject.create<Map<Int, Int>>().toSerialized()
    /**
     * Maps an item handle to its last percent below 100. An entry leaves at 100 or when its item
     * ends, so a non-empty map means some item is mid-transfer.
     */
    private val activeProgresses = ConcurrentHashMap<Int, Int>()
    /**
     * Holds only the imData subscriptions. It is cleared and refilled when the settings owner
     * changes.
     */
    private val disposables = CompositeDisposable()

    private val accountStateObserver = object : IAccountsStateObserver {
        override fun onStateChanged(account: Account, state: ERegistrationState) {}

        // Only XMPP channel changes count. Any state other than Registered, including transitional
        // ones, is handled as a disconnect, which fails and cancels that account's tracked
        // transfers.
        override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {
            if (channel.channel == ERegistrationChannel.Xmpp) {
                if (state.state == ERegistrationState.Registered) {
                    accountConnected(account)
                } else {
                    accountDisconnected(account)
                }
            }
        }
    }

    private val settingsOwnerObserver = object : ISettingsOwnerObserver {
        // Failing unfinished messages is queued on the executor first. The old subscription is
        // then cleared before the new one is made, so only one conversationRemoved subscription
        // stays active.
        override fun onOwnerChanged() {
            fixUnfinishedFileTransfers()
            disposables.clear()
            attachImDataObservers()
        }
    }

    /**
     * The fix runs later on imExecutor, not inline. progressDisposable is declared below this
     * block, and Kotlin initializes in declaration order, so the progress subscription exists only
     * after this block has run.
     */
    init {
        fixUnfinishedFileTransfers()
        attachImDataObservers()
        accounts.attachStateObserver(accountStateObserver)
        settings.attachWeakOwnerObserver(settingsOwnerObserver)
    }

    /**
     * When a conversation is deleted, its outgoing transfers are ended and its incoming ones
     * rejected. filter already returns a snapshot, so the SDK calls do not iterate the live list.
     * An error is only logged, and under RxJava rules it also ends the subscription until it is
     * made again.
     */
    private fun attachImDataObservers() {
        disposables.add(imData.conversationRemoved
            .subscribe(
                { conversation ->
                    outgoingTransfers
                        .filter { it.conversation.id == conversation.id }
                        .toList()
                        .forEach { it.fileTransfer.end() }
                    incomingTransfers
                        .filter { it.conversation.id == conversation.id }
                        .toList()
                        .forEach { it.fileTransfer.reject() }
                },
                { error -> Log.e(TAG, "Error on conversation removed ${error?.message}") }
            )
        )
    }

    /**
     * No scheduler is set, so this runs on the thread that calls onNext, normally an SDK callback.
     * Each handle is looked up in the incoming list and then the outgoing list. Only messages that
     * are in progress, waiting for a prompt or pending outgoing take the new percent. For example,
     * {7: 40} moves the waiting message of handle 7 to progress with progress 40. All updates are
     * written in one pass. Empty maps are filtered out, so the emission that removes the last
     * entry writes nothing; the item's end event sets the final state.
     */
    private val progressDisposable: Disposable = progressEvent.filter { it.isNotEmpty() }.subscribe(
        { progressMap ->
            val updatedInfos = mutableSetOf<MessageInfo>()
            progressMap.forEach forEachValue@ { (handle, progress) ->
                for (transfers in listOf(incomingTransfers, outgoingTransfers)) {
                    // Takes the first transfer in each list whose map holds the handle.
                    val transfer = transfers.firstOrNull { transfer -> transfer.messages.containsKey(handle) }
                    if (transfer != null) {
                        val info = transfer.messages[handle]
                        if (info != null) {
                            Log.d(TAG, "message " + info.messageId + " progress: " + info.progress)
                            if (info.status.isInProgress() || info.status.isWaitingForUserPrompt() || info.status.isOutgoingPending()) {
                                info.status.moveToProgress()
                                info.progress = progress
                                updatedInfos += info
                            }
                        }
                    }
                }
            }
            updateDbFromMessageInfos(updatedInfos)
        }, { error -> Log.e(TAG, "Error while updating progress item ${error?.message}") }
    )

    /**
     * Differs from sendFilesAsSingleTransfer only in the base status value chosen when each
     * message is built.
     */
    fun sendImagesAsSingleTransfer(selectedFiles: List<FileInfo>, imConversationData: ImConversationData): Observable<Boolean> {
        return sendFilesAsSingleTransferFull(selectedFiles, imConversationData, true)
    }

    fun sendFilesAsSingleTransfer(selectedFiles: List<FileInfo>, imConversationData: ImConversationData): Observable<Boolean> {
        return sendFilesAsSingleTransferFull(selectedFiles, imConversationData, false)
    }

    /**
     * fromCallable defers all work until subscription, and it repeats the send on every
     * subscription. It emits false when the conversation has no account id or parseable address.
     * An empty file list still starts an empty transfer and emits false. Otherwise it emits true,
     * even when every file was missing.
     */
    private fun sendFilesAsSingleTransferFull(selectedFiles: List<FileInfo>, imConversationData: ImConversationData, areFilesImages: Boolean = false): Observable<Boolean> {
        return Observable.fromCallable {
            val accountId = imConversationData.accountId
            val remoteId = imConversationData.remoteKey
            // Null when the conversation's remote key cannot be parsed into an address.
            val remoteAddress = BuddyKeyUtils.getImAdressFromNewBuddyKey(remoteId)

            if (accountId == null || remoteAddress == null) {
                return@fromCallable false
            }
            // Null unless the XMPP account is registered and has an SDK account with a
            // file-transfer API.
            val fileTransfer = prepareFileTransfer(accountId, remoteAddress)
            // No transfer (the account was not registered or had no SDK account) ends the stream
            // with an error, as a null result did. False means the conversation lacks an account
            // id or a parseable remote address.
            return@fromCallable if (fileTransfer == null) {
                throw IllegalStateException("No file transfer for $accountId")
            }
            else {
                val messages = HashMap<Int, MessageInfo>()
                var anyFileAdded = false

                selectedFiles.forEach {
                    // Missing files are still stored as messages, but get no transfer item
                    val xmppFileTransferItem = if (it.exists) {
                        // A content URI item is created from the URI string plus a display name,
                        // and a path item from the File itself.
                        when (it) {
                            is FileInfo.ContentUri -> fileTransfer.newXmppFileTransferItem(it.uri.toString(), it.name)
                            is FileInfo.FilePath -> fileTransfer.newXmppFileTransferItem(it.file)
                        }
                    } else null
                    // The base is 512 for images and 256 otherwise.
                    val imageReadFlag = if (areFilesImages) 512 else 256
                    // Worked values: an existing image gives 512, an existing file gives 256, a
                    // missing file gives 256 or 266 = 266, and a missing image gives 512 or 266 =
                    // 778.
                    val statusFlag = imageReadFlag or
                        if (it.exists) 0
                        else 266

                    // One timestamp is used for both time and modTime.
                    val time = Date().time
                    val filePath = it.asString
                    // This text uses a fixed English template, whereas incoming items use a string
                    // resource.
                    val displayName: String? = "File: ${it.name} Size: ${FileTransferUtils.readableFileSize(it.size)}"
                    // The external id is "FT" plus a random UUID, so it is unique for each
                    // message.
                    val imMessage = InstantMessageData.InstantMessageDataBuilder()
                        .setMessage(displayName)
                        .setConversationId(imConversationData.id)
                        .setFilePath(filePath)
                        .setTime(time)
                        .setModTime(time)
                        .setRemoteAddress(remoteAddress)
                        .setStatus(statusFlag)
                        .setFileSize(it.size)
                        .setExternalId("FT" + UUID.randomUUID().toString())
                        .createInstantMessageData()

                    // The insert blocks inside the callable, so every message is stored before the
                    // transfer starts.
                    imData.addMessageBlocking(imMessage)

                    if (xmppFileTransferItem != null) {
                        // Later SDK events find the message through this handle key, so only
                        // existing files can ever receive status updates from the SDK.
                        messages[xmppFileTransferItem.handle()] = MessageInfo.fromMessage(imMessage)
                    }
                    // Set for missing files too, because their message is stored.
                    anyFileAdded = true
                }
                // The transfer is registered before start() so that events raised once it starts
                // can find it.
                outgoingTransfers.add(FileTransferInfo(imConversationData, fileTransfer, messages))
                Log.trace(TAG)
                fileTransfer.start()
                return@fromCallable anyFileAdded
            }
        }
    }

    /**
     * Looks up the XMPP account by user@domain. The early return inside apply hands back the new
     * transfer, which may be null if the SDK has no file-transfer API. If sdkXmppAccount is null,
     * control falls through to the final null. The remote address is added as the only
     * participant.
     */
    private fun prepareFileTransfer(accountId: String, remoteAddress: String): XmppFileTransfer? {
        val ftAccount = accounts.getAccount(AccountsFilter.USER_AT_DOMAIN(accountId, EAccountType.Xmpp))
        if (ftAccount != null && ftAccount.state == ERegistrationState.Registered) {
            ftAccount.sdkXmppAccount?.apply {
                val fileTransfer = XmppApiFileTransfer.get(this)?.newXmppFileTransfer()
                fileTransfer?.addParticipant(remoteAddress)
                return fileTransfer
            }

        }

        return null
    }

    /**
     * Only logs whether the upload service is available and its size limit. Nothing is stored.
     */
    override fun onServiceAvailability(xmppAccount: XmppAccount, evt: XmppFileTransferEvents.ServiceAvailabilityEvent) {
        Log.d(TAG, "onServiceAvailability h: ${xmppAccount.handle()}, service: ${evt.getXEP0363_service()}, available: ${evt.getXEP0363_available()}, maxFileSize: ${evt.getXEP0363_maxFileSize()}")
    }

    /**
     * Reports analytics for both directions, but only incoming offers create state here; outgoing
     * transfers are already tracked by the send paths. A type matching neither constant still
     * sends the event, with no direction.
     */
    override fun onNewFileTransferEvent(transfer: XmppFileTransfer, msg: XmppFileTransferEvents.NewFileTransferEvent) {
        Log.d(TAG, "onNewFileTransferEvent: ")
        val params = Bundle()
        params.putString(ANALYTICS_PARA_MODE, MODE_P2P)
        params.putString(ANALYTICS_PARA_STATE, STATE_REQUESTING)

        if (msg.fileTransferType == XMPPSDK_FILETRANSFER_TYPE_TRANSMISSION_OUTGOING) {
            BIAnalytics.get().reportFireTransferSent()
            params.putString(ANALYTICS_PARA_DIRECTION, DIRECTION_OUTGOING)
        } else if  (msg.fileTransferType == XMPPSDK_FILETRANSFER_TYPE_TRANSMISSION_INCOMING) {
            BIAnalytics.get().reportFireTransferReceived()
            params.putString(ANALYTICS_PARA_DIRECTION, DIRECTION_INCOMING)
        }

        Analytics.send(ANALYTICS_EVENT_FILE_TRANSFER, params)

        if (msg.fileTransferType == XMPPSDK_FILETRANSFER_TYPE_TRANSMISSION_INCOMING) {
            // The account id is rebuilt as username@domain from the SDK account's settings. This
            // is the same form used as the conversation accountId and in the USER_AT_DOMAIN
            // lookups.
            val xmppAccId = transfer.api.account.settings.let { "${it.username}@${it.domain}" }
            val account = accounts.getAccount(AccountsFilter.USER_AT_DOMAIN(xmppAccId, EAccountType.Xmpp))
            if (account != null) {
                // The sender is reduced to a bare JID, so the same contact on different resources
                // maps to one conversation. An address that cannot be parsed is reported and the
                // offer is dropped untracked.
                val jid = BareJid.from(msg.remoteAddress)
                if (jid == null) {
                    CrashInDebug.with(TAG, "Could not create bare jid from ${msg.remoteAddress}")
                    return
                }
                val newBuddyKey = BuddyKeyUtils.getNewBuddyKey(EAccountType.Xmpp, xmppAccId, jid.rawValue)
                // The conversation is found by buddy key and XMPP chat type. If none exists, one
                // is created with the sender's display name.
                var imConversationData = imData.getConversationByRemoteKeyAndType(
                    newBuddyKey,
                    ChatType.XMPP.typeId
                )

                if (imConversationData == null) {
                    imConversationData = ImConversationData.ImConversationDataBuilder()
                        .setAccountId(xmppAccId)
                        .setDisplayName(msg.remoteDisplayName)
                        .setModTime(Date().time)
                        .setRemoteKey(newBuddyKey)
                        .setType(ChatType.XMPP.typeId)
                        .setParticipants(newBuddyKey)
                        .createImConversationData()
                    imData.addConversationBlocking(imConversationData)
                }

                val messages = HashMap<Int, MessageInfo>()
                // The entry is added before the map is filled. It holds the same map instance, so
                // items added below are visible through the list.
                incomingTransfers.add(FileTransferInfo(imConversationData, transfer, messages))


                val remoteFileItems = msg.fileItemsList
                for (item in remoteFileItems) {
                    // Worked example: "../a/B.JPG" becomes ".._a_B.JPG" and then ".._a_B.jpg".
                    val fileName = fixUppercaseExtension(toLocalFileName(item.remotefileName))
                    val displayName = context.resources.getString(
                        R.string.tFileNameSize,
                        fileName,
                        FileTransferUtils.readableFileSize(item.fileSizeBytes)
                    )

                    val imMessage = InstantMessageData.InstantMessageDataBuilder()
                            .setMessage(displayName)
                            .setConversationId(imConversationData.id)
                            .setFilePath(fileName)
                            .setTime(Date().time)
                            .setModTime(Date().time)
                            .setRemoteAddress(imConversationData.remoteKey)
                            .setStatus(768)
                            .setFileSize(item.fileSizeBytes)
                            .setExternalId("FT" + UUID.randomUUID().toString())
                            .createInstantMessageData()

                    imData.addMessageBlocking(imMessage)


                    // Keyed by the SDK item handle that progress and end events carry.
                    messages[item.fileTransferItemHandle] = MessageInfo.fromMessage(imMessage)
                }
            }
            else {
                // An offer for an unknown account is not tracked, so its later events match
                // nothing.
                Log.w(TAG, "Account not found: $xmppAccId")
            }
        }
    }

    /**
     * Removes the transfer from the incoming list only; outgoing entries leave when all their
     * items have ended. No message is changed here, since per-item end events set the final
     * states.
     */
    @Synchronized
    override fun onFileTransferEndedEvent(xmppFileTransfer: XmppFileTransfer, msg: XmppFileTransferEvents.FileTransferEndedEvent) {
        Log.d(TAG, "onFileTransferEndedEvent: ${xmppFileTransfer.handle()} Reason: ${msg.endReason}")
        val toRemove = ArrayList<FileTransferInfo>()
        for (list in listOf(incomingTransfers)) {
            for (transfer in list.filter { it.fileTransfer.handle() == xmppFileTransfer.handle() }) {
                toRemove.add(transfer)
            }
            for (item in toRemove) {
                list.remove(item)
            }
            toRemove.clear()
        }

    }

    @Synchronized
    override fun onFileTransferItemEndedEvent(xmppFileTransfer: XmppFileTransfer, msg: XmppFileTransferEvents.FileTransferItemEndedEvent) {
        Log.d(TAG, "onFileTransferItemEndedEvent: ${msg.fileTransferItemHandle} Reason: ${msg.endReason}")
        // Removed first, so hasAnOngoingTransfer stops counting the item even if no message
        // matches it.
        activeProgresses.remove(msg.fileTransferItemHandle)
        val params = Bundle()
        val outgoing = outgoingTransfers.firstOrNull { it.fileTransfer.handle() == xmppFileTransfer.handle() }
        if (outgoing != null) {
            params.putString(ANALYTICS_PARA_DIRECTION, DIRECTION_OUTGOING)
            outgoing.messages[msg.fileTransferItemHandle]?.let { messageInfo ->
                imData.getMessageById(messageInfo.messageId)?.let { message ->
                    when(msg.endReason) {
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_COMPLETED -> {
                            Log.d(TAG, "Completed [" + msg.fileTransferItemHandle + "]")
                            message.moveToSentStatus()
                            params.putString(ANALYTICS_PARA_STATE, STATE_SUCCEED)
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_COULDNOTREADLOCALFILE -> {
                            Log.d(TAG, "Bad File [" + msg.fileTransferItemHandle + "]")
                            message.moveToNotExists()
                            params.putString(ANALYTICS_PARA_STATE, STATE_FAILED)
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_FAILED -> {
                            Log.d(TAG, "Failed [" + msg.fileTransferItemHandle + "]")
                            message.moveToFailToSend()
                            params.putString(ANALYTICS_PARA_STATE, STATE_FAILED)
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_BADCONNECTION -> {
                            message.moveToFailToSend()
                            params.putString(ANALYTICS_PARA_STATE, STATE_FAILED)
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_LOCALCANCEL -> {
                            Log.d(TAG, "Local Cancel [" + msg.fileTransferItemHandle + "]")
                            message.moveToFailToSend()
                            // Analytics records this as declined, while the message moves to
                            // fail-to-send.
                            params.putString(ANALYTICS_PARA_STATE, STATE_DECLINED)
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_REMOTECANCEL -> {
                            Log.d(TAG, "Remote Cancel [" + msg.fileTransferItemHandle + "]")
                            message.moveToRemoteCancel()
                            params.putString(ANALYTICS_PARA_STATE, STATE_DECLINED)
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_INTERRUPTED -> {
                            Log.d(TAG, "Interrupted [" + msg.fileTransferItemHandle + "]")
                            message.moveToFailToSend()
                            params.putString(ANALYTICS_PARA_STATE, STATE_FAILED)
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_UNKNOWN -> {
                            Log.d(TAG, "Unknown [" + msg.fileTransferItemHandle + "]")
                            message.moveToUnknownError()
                            params.putString(ANALYTICS_PARA_STATE, STATE_FAILED)
                        }
                        else -> {
                        }
                    }
                    outgoing.messages[msg.fileTransferItemHandle]?.let {
                        // The MessageInfo status is taken again from the stored message, so later
                        // checks on the map see the ended state.
                        it.status = MessageStatus.fromStatusId(message.status)
                    }

                    // Items without an entry, such as missing files, do not keep the transfer in
                    // the list.
                    if (outgoing.allItemsFinished()) {
                        outgoingTransfers.remove(outgoing)
                        Log.d(TAG, "OutgoingTransfers removed " + msg.fileTransferItemHandle)
                    }
                    imData.updateMessageSynced(message)
                }
            }
        }

        // The same transfer handle is also looked up in the incoming list.
        val incoming = incomingTransfers.firstOrNull { it.fileTransfer.handle() == xmppFileTransfer.handle() }
        if (incoming != null) {
            params.putString(ANALYTICS_PARA_DIRECTION, DIRECTION_INCOMING)
            incoming.messages[msg.fileTransferItemHandle]?.let { messageInfo ->
                imData.getMessageById(messageInfo.messageId)?.let { message ->

                    when(msg.endReason) {
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_COMPLETED -> {
                            Log.d(TAG, "Completed")
                            // The read bit is kept and combined with a fixed value. For example, a
                            // read message (low bit 1) gives 1 or 0x306 = 0x307, and an unread one
                            // gives 0x306.
                            message.fileTransferState = 100
                            message.status = message.getFileReadFlag() or 0x306
                            // Only results stored as file paths are shared to the media store.
                            // Content URIs are reported instead.
                            val fileTransferPath = message.fileInfo

                            when(fileTransferPath) {
                                is FileInfo.FilePath -> {
                                    // Nothing is shared when the file cannot be resolved.
                                    val localFile = ExternalStorage.getFile(context, fileTransferPath.filePath)
                                    if (localFile != null) {
                                        MediaStoreStorage.shareFile(context, localFile, settings)
                                    }
                                }
                                is FileInfo.ContentUri -> {
                                    CrashInDebug.with(TAG, "Unable to share content uri to media store api!")
                                }
                            }
                            params.putString(ANALYTICS_PARA_STATE, STATE_SUCCEED)

                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_INTERRUPTED -> {
                            Log.d(TAG, "Interrupted")
                            message.fileTransferState = 0
                            // Interrupted, bad connection, unreadable file and failed all give
                            // 0x304 plus the read bit.
                            message.status = message.getFileReadFlag() or 0x304
                            params.putString(ANALYTICS_PARA_STATE, STATE_FAILED)

                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_BADCONNECTION -> {
                            Log.d(TAG, "Bad Connection")
                            message.fileTransferState = 0
                            message.status = message.getFileReadFlag() or 0x304
                            params.putString(ANALYTICS_PARA_STATE, STATE_FAILED)
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_COULDNOTREADLOCALFILE -> {
                            Log.d(TAG, "Bad File for incomming file ??")
                            message.fileTransferState = 0
                            message.status = message.getFileReadFlag() or 0x304
                            params.putString(ANALYTICS_PARA_STATE, STATE_FAILED)
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_FAILED -> {
                            Log.d(TAG, "Failed")
                            message.fileTransferState = 0
                            message.status = message.getFileReadFlag() or 0x304
                            params.putString(ANALYTICS_PARA_STATE, STATE_FAILED)
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_REMOTECANCEL -> {
                            Log.d(TAG, "Remote Cancel")
                            message.fileTransferState = 0
                            // This uses + rather than or. 780 is even, so both give the same
                            // result: 780, or 781 for a read message.
                            message.status = message.getFileReadFlag() + 780
                            params.putString(ANALYTICS_PARA_STATE, STATE_DECLINED)
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_LOCALCANCEL -> {
                            Log.d(TAG, "Local Cancel")
                            message.fileTransferState = 0

                            // Checks the MessageInfo's own status. An item still waiting for a
                            // prompt when it is cancelled locally is recorded as failed (0x304);
                            // otherwise it is recorded as declined (0x30a).
                            if(incoming.messages[msg.fileTransferItemHandle]?.status?.isWaitingForUserPrompt() == true) {
                                message.status = message.getFileReadFlag() or 0x304
                                params.putString(ANALYTICS_PARA_STATE, STATE_FAILED)
                            }
                            else{
                                message.status = message.getFileReadFlag() or 0x30a
                                params.putString(ANALYTICS_PARA_STATE, STATE_DECLINED)
                            }
                        }
                        XMPPSDK_ENDREASON_TRANSMISSIONITEM_UNKNOWN -> {
                            Log.d(TAG, "Unknown")
                            message.fileTransferState = 0
                            // 782 is even too, so adding the read bit gives 782 or 783.
                            message.status = message.getFileReadFlag() + 782
                            params.putString(ANALYTICS_PARA_STATE, STATE_FAILED)
                        }
                        else -> {
                        }
                    }
                    incoming.messages[msg.fileTransferItemHandle]?.let { itemInfo -> itemInfo.status = MessageStatus.fromStatusId(message.status) }
                    // The incoming entry stays in the list; onFileTransferEndedEvent removes it.
                    imData.updateMessageSynced(message)
                }
            }
        }

        // The mode is added last. With no match, the event carries only the mode.
        params.putString(ANALYTICS_PARA_MODE, MODE_P2P)

        Analytics.send(ANALYTICS_EVENT_FILE_TRANSFER, params)
    }

    /**
     * A percent below 100 is stored, and 100 removes the entry. The shared map is emitted every
     * time, even when empty; empty maps are filtered out downstream. For example, 40 gives {h:
     * 40}, and 100 then gives {}.
     */
    override fun onFileTransferItemProgressEvent(xmppFileTransfer: XmppFileTransfer, msg: XmppFileTransferEvents.FileTransferItemProgressEvent) {
        Log.d(TAG, "onFileTransferItemProgressEvent: ${msg.fileTransferItemHandle} percent: ${msg.percent}")
        if (msg.percent < 100) {
            activeProgresses[msg.fileTransferItemHandle] = msg.percent
        } else {
            activeProgresses.remove(msg.fileTransferItemHandle)
        }
        progressEvent.onNext(activeProgresses)
    }

    /**
     * Errors are only logged. No message state changes.
     */
    override fun onErrorEvent(xmppFileTransfer: XmppFileTransfer, msg: XmppFileTransferEvents.ErrorEvent) {
        Log.e(TAG, "onErrorEvent: ${msg.errorText} Handle: ${xmppFileTransfer.handle()}")
    }

    /**
     * Storage availability is checked first, and analytics is sent at once. The rest runs on
     * imExecutor, where every incoming item whose MessageInfo holds this message id gets a unique
     * local file and is accepted item by item. Whole transfers are accepted afterwards.
     */
    @Synchronized
    fun acceptMessage(message: InstantMessageData) {

        if (!ExternalStorage.isStorageAvailable(context)) {
            Log.e(TAG, "acceptMessage: storage permission not accepted")
            Log.e(TAG, "External storage is not available, File Transfer should be disabled")
            return
        }

        Log.d(TAG, "acceptMessage")
        val params = Bundle()
        params.putString(ANALYTICS_PARA_MODE, MODE_P2P)
        params.putString(ANALYTICS_PARA_STATE, STATE_ACCEPTED)
        params.putString(ANALYTICS_PARA_DIRECTION, if (message.isIncoming) DIRECTION_INCOMING else DIRECTION_OUTGOING)
        Analytics.send(ANALYTICS_EVENT_FILE_TRANSFER, params)
        val updatedItems = LinkedHashSet<MessageInfo>()
        imExecutor.execute {
            incomingTransfers.forEach {
                val messages = it.messages
                val filteredMessages = messages.filterValues { it.messageId == message.id }
                filteredMessages.forEach { (handle, messageInfo) ->
                    val transferItem = it.fileTransfer.getXmppFileTransferItem(handle)
                    // For incoming messages this is the sanitized name stored when the offer
                    // arrived.
                    var newFilePath = message.filePath
                    val statusFlag: MessageFlag

                    if (newFilePath != null) {
                        // When no unique name can be made, the item is not accepted and gets an
                        // unknown-error flag.
                        val newFile = ExternalStorage.getUniqueFileName(context, newFilePath)
                        if (newFile == null) {
                            statusFlag = MessageFlag.INCOMING_FT_UNKNOWN_ERROR
                        } else {
                            val file = ExternalStorage.getFile(context, newFile)
                            if (file != null) {
                                statusFlag = MessageFlag.INCOMING_FT_RECEIVING
                                newFilePath = file.absolutePath
                                // The item is accepted whether or not the message passes the
                                // waiting check below.
                                transferItem.acceptItem(file)
                            } else {
                                statusFlag = MessageFlag.INCOMING_FT_UNKNOWN_ERROR
                            }
                        }

                        // Only messages still waiting for the user's decision are updated
                        if (message.isWaitingForUserPrompt) {
                            Log.d(TAG, "update message; ")
                            messageInfo.status.setFlag(statusFlag)
                            messageInfo.filePath = newFilePath
                            updatedItems += messageInfo
                            // Other items of the same transfer that are still waiting get the
                            // show-info flag and are written as well.
                            updatedItems += updateInfoOnMessages(it.messages.values)
                        }
                    }
                }
            }
            // The accepted state is stored before the transfers are accepted, so their end, which
            // may follow at once, is the last state written.
            updateDbFromMessageInfos(updatedItems)
            // Every incoming transfer is checked, not only the one holding this message. A
            // transfer qualifies when none of its items is waiting and at least one is an incoming
            // file transfer.
            incomingTransfers.filter { shouldAcceptFileTransfer(it) }.forEach { it.fileTransfer.accept() }
        }

    }

    /**
     * Queued on imExecutor; the lock covers only the queuing. Tracked items of either direction
     * whose MessageInfo holds this message id are handled by state: not-started transfers are
     * rejected per item, in-progress items are cancelled, and pending outgoing items are cancelled
     * locally.
     */
    @Synchronized
    fun rejectMessage(message: InstantMessageData) {
        imExecutor.execute {
            Log.d(TAG, "rejectMessage")
            val params = Bundle()
            params.putString(ANALYTICS_PARA_MODE, MODE_P2P)
            params.putString(ANALYTICS_PARA_STATE, STATE_REJECTED)
            params.putString(ANALYTICS_PARA_DIRECTION, if (message.isIncoming) DIRECTION_INCOMING else DIRECTION_OUTGOING)
            Analytics.send(ANALYTICS_EVENT_FILE_TRANSFER, params)

            val updatedInfos = mutableSetOf<MessageInfo>()
            for (list in listOf(incomingTransfers, outgoingTransfers)) {
                for (transfer in list) {
                    val messages = transfer.messages
                    val filteredMessages = messages.filterValues { it.messageId == message.id }
                    filteredMessages.forEach { (handle, messageInfo) ->
                        val transferItem = transfer.fileTransfer.getXmppFileTransferItem(handle)
                        // Added in every case, so the current state is written again even when no
                        // branch below applies.
                        updatedInfos += messageInfo
                        // This checks the whole transfer: it counts as not started while any of
                        // its items is still waiting.
                        if (transferNotStarted(transfer)) {
                            transferItem.rejectItem()
                            messageInfo.status.setFlag(MessageFlag.INCOMING_FT_REJECTED)
                            messageInfo.progress = 0
                            updatedInfos += updateInfoOnMessages(transfer.messages.values)
                            // The whole transfer is rejected only when all of its items are
                            // rejected. Otherwise it may be accepted for the remaining items.
                            if (shouldRejectFileTransfer(transfer)) {
                                transfer.fileTransfer.reject()
                            } else if (shouldAcceptFileTransfer(transfer)) {
                                transfer.fileTransfer.accept()
                            }
                        } else if (messageInfo.status.isInProgress()) {
                            // The status is left as it is here; the item's end event sets it.
                            transferItem.cancelItem(null, 0)
                        } else if (messageInfo.status.isOutgoingPending()) {
                            messageInfo.status.setFlag(MessageFlag.OUT_FT_LOCAL_CANCEL)
                            messageInfo.progress = 0
                            transferItem.cancelItem(null, 0)

                            // Counted after this item was flagged, so the transfer ends once it
                            // has no pending item left.
                            val filteredMessages = transfer.messages.filterValues { it.status.isOutgoingPending() }
                            if (filteredMessages.isEmpty()) {
                                transfer.fileTransfer.end()
                            }
                        }
                    }
                }
            }

            updateDbFromMessageInfos(updatedInfos)
        }
    }

    /**
     * Loads each message by id and skips missing or deleted ones. It then copies the status int,
     * the progress and any file path into the stored message. For example, progress 40 becomes
     * fileTransferState 40.
     */
    private fun updateDbFromMessageInfos(updatedInfos: Set<MessageInfo>) {
        val updatedMessages = mutableListOf<InstantMessageData>()
        for (messageInfo in updatedInfos) {
            imData.getMessageById(messageInfo.messageId)?.let {
                // A deleted message turns into null, which the next let drops.
                if(it.deleted) null else it //skip deleted
            }?.let {
                it.status = messageInfo.status.intValue
                it.fileTransferState = messageInfo.progress
                if(messageInfo.filePath != null) {
                    // Only a set path overwrites the stored one, so a null path never erases it.
                    it.fileInfo = FileInfo.FilePath(messageInfo.filePath!!)
                }
                updatedMessages += it
            }
        }
        // Written before this returns (see acceptMessage), so a later state is not overwritten by it.
        updatedMessages.forEach { imData.updateMessageNotSyncedSynchronously(it) }
    }

    /**
     * Changes each still-waiting MessageInfo in place by adding the show-info flag, and returns
     * those same objects so callers can add them to their write set.
     */
    private fun updateInfoOnMessages(messages: Collection<MessageInfo>): List<MessageInfo> {
        return messages
            .filter { messageInfo -> messageInfo.status.isWaitingForUserPrompt() }
            .map { messageInfo ->
                messageInfo.status.setFlag(MessageFlag.INCOMING_FT_WAITING_FOR_USER_PROMPT_SHOW_INFO)
                return@map messageInfo
            }.toList()
    }


    /**
     * Runs on imExecutor. Every message that imData reports as unfinished becomes fail-to-receive
     * if it is an incoming file transfer, and fail-to-send otherwise, and each is saved on its
     * own. The tracked lists are not touched.
     */
    private fun fixUnfinishedFileTransfers() {
        imExecutor.execute {
            imData.unfinishedFileTransfers.forEach { message ->
                if (message.isIncomingFT) {
                    message.moveToFailToReceive()
                } else {
                    message.moveToFailToSend()
                }
                imData.updateMessageSynced(message)
            }
        }
    }


    /**
     * Returns false as soon as any item is waiting. Otherwise it returns true only if at least one
     * item is an incoming file transfer. An empty map gives false.
     */
    private fun shouldAcceptFileTransfer(transfer: FileTransferInfo): Boolean {
        var shouldAccept = false
        for ((_, value) in transfer.messages) {
            if (value.status.isWaitingForUserPrompt()) {
                return false
            }
            if (value.status.isIncomingFT()) {
                shouldAccept = true
            }
        }
        return shouldAccept
    }

    /**
     * True if any item of the transfer is still waiting for a prompt. An empty map gives false.
     */
    private fun transferNotStarted(transfer: FileTransferInfo): Boolean {
        for ((_, value) in transfer.messages) {
            if (value.status.isWaitingForUserPrompt()) {
                return true
            }
        }
        return false
    }

    /**
     * True only when every item is rejected. An empty map gives true.
     */
    private fun shouldRejectFileTransfer(transfer: FileTransferInfo): Boolean {
        for ((_, value) in transfer.messages) {
            if (!value.status.isRejected()) {
                return false
            }
        }
        return true
    }

    /**
     * Drops the tracked transfers without ending them in the SDK. The settings owner observer is
     * not detached here; it was attached through the weak-owner method.
     */
    fun destroy() {
        accounts.detachStateObserver(accountStateObserver)
        incomingTransfers.clear()
        outgoingTransfers.clear()
        progressDisposable.dispose()
        disposables.dispose()
    }

    // Lowest status bit: whether the message has been read
    fun InstantMessageData.getFileReadFlag(): Int {
        // For example, status 0x307 gives 1, and 0x306 gives 0.
        return status and 1
    }

    /**
     * Matches transfers by the conversation's accountId against the account's user@domain. It
     * marks each tracked message failed, cancels each tracked item, and writes all messages in one
     * batch. The entries stay in the lists.
     */
    private fun clearCacheForAccount(account: Account) {
        val accId = account.getUserAtDomain()
        imExecutor.execute {
            val messages = mutableListOf<InstantMessageData>()
            val incoming = incomingTransfers.filter { transfer -> transfer.conversation.accountId == accId }
            for (transfer in incoming) {
                for ((key, value) in transfer.messages) {
                    imData.getMessageById(value.messageId)?.let {
                        it.moveToFailToReceive()
                        messages.add(it)
                    }
                    transfer.fileTransfer.getXmppFileTransferItem(key).cancelItem(null, 0)
                }
            }
            val outgoing = outgoingTransfers.filter { transfer -> transfer.conversation.accountId == accId }
            for (transfer in outgoing) {
                for ((key, value) in transfer.messages) {
                    imData.getMessageById(value.messageId)?.let {
                        it.moveToFailToSend()
                        messages.add(it)
                    }
                    transfer.fileTransfer.getXmppFileTransferItem(key).cancelItem(null, 0)
                }
            }
            imData.updateMessagesNotSynced(messages)
        }
    }


    /**
     * Slashes and backslashes become underscores, so "a/b\c" becomes "a_b_c". A name made only of
     * dots becomes underscores, so ".." becomes "__". An empty name stays empty.
     */
    private fun toLocalFileName(remoteName: String): String {
        val name = remoteName.replace('/', '_').replace('\\', '_')
        return if (name.all { it == '.' }) name.replace('.', '_') else name
    }

    /**
     * Only the part after the last dot is lowercased, using the default locale. "archive.TAR.GZ"
     * becomes "archive.TAR.gz". A name with no dot, or ending in a dot, is returned unchanged.
     */
    private fun fixUppercaseExtension(filename: String): String {
        val extension = filename.substringAfterLast('.', "")
        if (extension.isNotEmpty()) {
            return "${filename.substringBeforeLast(".")}.${extension.lowercase(Locale.getDefault())}"
        }
        return filename
    }

    /**
     * Re-sends one stored message in a new transfer on imExecutor. Its status is rewritten with
     * the same formula used by the first send. A content URI always gets an item. A file path gets
     * one only if the file exists, and only then is the transfer tracked and started.
     */
    fun retryTransfer(message: InstantMessageData) {
        imExecutor.execute {
            imData.getConversationById(message.conversationId).let {
                if (it == null) {
                    Log.w(TAG, "Conversation not found for ${message.conversationId}")
                    // Leaves the executor task, not only the let block.
                    return@execute
                }

                val newListOfSuccedTransfers = HashMap<Int, MessageInfo>()
                val remoteAddress = BuddyKeyUtils.getImAdressFromNewBuddyKey(it.remoteKey)
                if (null != remoteAddress) {
                    val fileTransfer: XmppFileTransfer? = prepareFileTransfer(it.accountId, remoteAddress)

                    if (null != fileTransfer) {
                        val fileInfo = message.fileInfo
                        val xmppFileTransferItem: XmppFileTransferItem? = when(fileInfo) {
                            is FileInfo.ContentUri -> fileTransfer.newXmppFileTransferItem(fileInfo.uri.toString(), fileInfo.name)
                            is FileInfo.FilePath ->
                                if (fileInfo.exists) fileTransfer.newXmppFileTransferItem(fileInfo.file)
                                else null
                            null -> null
                        }


                        // 512 is kept when the stored message is an outgoing image, so a retried
                        // image keeps the same base as its first send.
                        val readFlag = if (message.isOutgoingImage) 512
                            else 256
                        val statusFlag: Int = readFlag or
                            if (fileInfo != null && fileInfo.exists) 0
                            else 266

                        message.status = statusFlag
                        imData.updateMessageSynced(message)

                        if (null != xmppFileTransferItem) {
                            newListOfSuccedTransfers[xmppFileTransferItem.handle()] = MessageInfo.fromMessage(message)
                            // The map holds only this one message, keyed by its new item handle.
                            outgoingTransfers.add(FileTransferInfo(it, fileTransfer, newListOfSuccedTransfers))
                            fileTransfer.start()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false at once when there is no account, or when it is not registered with an SDK
     * account. prepareFileTransfer checks registration again when the returned Observable is
     * subscribed.
     */
    fun sendFiles(selectedFiles: List<FileInfo>, conversation: ImConversationData): Observable<Boolean> {
        val account = conversation.getAccount(accounts)
        if (account == null) {
            Log.w(TAG, "No account.")
            return Observable.just(false)
        }
        return if (account.state == ERegistrationState.Registered && account.sdkXmppAccount != null) sendFilesAsSingleTransfer(selectedFiles, conversation)
            else Observable.just(false)
    }

    val enabled: Boolean
        @JvmName("enabled") get() = getEnabled()

    fun getEnabled(): Boolean {
        // Both the feature setting and the user's setting must be true.
        return settings.getBool(ESetting.FeatureFileTransfer) && settings.getBool(ESetting.FileTransferEnabled)
    }

    /**
     * The handler is added only if the feature is enabled at that moment and the handler is not
     * already present. Nothing checks again until the next registration change.
     */
    private fun accountConnected(account: Account) {
        account.sdkXmppAccount?.apply {
            if (getEnabled()) {
                XmppApiFileTransfer.get(this)?.apply {
                    if (!handlers.contains(this@FileTransferApi)) addHandler(this@FileTransferApi)
                }
            }
        }
    }

    /**
     * Tracked transfers are failed whenever an SDK account exists. The handler is removed only
     * while the feature is enabled.
     */
    private fun accountDisconnected(account: Account) {
        account.sdkXmppAccount?.apply {
            Log.d(TAG, "accountDisconnected")
            clearCacheForAccount(account)
            if (getEnabled()) {
                XmppApiFileTransfer.get(this)?.apply {
                    if (handlers.contains(this@FileTransferApi)) removeHandler(this@FileTransferApi)
                }
            }
        }
    }

    /**
     * Only one-on-one XMPP conversations allow sending. Both whens are expressions with no else,
     * so adding a Kind or a Conversation case stops compilation here until it is handled.
     */
    fun canSendAFile(conversation: Conversation): Boolean {
        return when (conversation){
            is Conversation.OneOnOne -> when (conversation.entity.kind){
                ImConversationData.Kind.Xmpp -> true
                ImConversationData.Kind.Sip -> false
                ImConversationData.Kind.Sms -> false
                ImConversationData.Kind.SmsApi -> false
            }
            is Conversation.ChatRoom -> false
        }
    }

    /**
     * True while some item's last progress was below 100 and no end event has removed it.
     */
    fun hasAnOngoingTransfer(): Boolean {
        return activeProgresses.isNotEmpty()
    }

    /**
     * Analytics keys and values are sent as fixed strings. The numeric codes are compared against
     * SDK event fields.
     */
    companion object {
        private const val TAG = "FileTransferApi"

        private const val ANALYTICS_EVENT_FILE_TRANSFER = "file_transfer"
        private const val ANALYTICS_PARA_MODE = "mode"
        private const val ANALYTICS_PARA_STATE = "state"
        private const val ANALYTICS_PARA_DIRECTION = "direction"
        private const val MODE_P2P = "P2P"
        private const val STATE_REQUESTING = "Requesting"
        private const val STATE_SUCCEED = "Succeeded"
        private const val STATE_FAILED = "Failed"
        private const val STATE_DECLINED = "Declined"
        private const val STATE_ACCEPTED = "Accepted"
        private const val STATE_REJECTED = "Rejected"
        private const val DIRECTION_INCOMING = "incoming"
        private const val DIRECTION_OUTGOING = "outgoing"

        /**
         * Compared with NewFileTransferEvent.fileTransferType.
         */
        private const val XMPPSDK_FILETRANSFER_TYPE_TRANSMISSION_INCOMING = 1200
        private const val XMPPSDK_FILETRANSFER_TYPE_TRANSMISSION_OUTGOING = 1210

        /**
         * Matched in onFileTransferItemEndedEvent. Any code not listed falls into the empty else
         * branch.
         */
        private const val XMPPSDK_ENDREASON_TRANSMISSIONITEM_COMPLETED = 1300
        private const val XMPPSDK_ENDREASON_TRANSMISSIONITEM_INTERRUPTED = 1310
        private const val XMPPSDK_ENDREASON_TRANSMISSIONITEM_FAILED = 1320
        private const val XMPPSDK_ENDREASON_TRANSMISSIONITEM_LOCALCANCEL = 1330
        private const val XMPPSDK_ENDREASON_TRANSMISSIONITEM_REMOTECANCEL = 1340
        private const val XMPPSDK_ENDREASON_TRANSMISSIONITEM_COULDNOTREADLOCALFILE = 1350
        private const val XMPPSDK_ENDREASON_TRANSMISSIONITEM_BADCONNECTION = 1360
        private const val XMPPSDK_ENDREASON_TRANSMISSIONITEM_UNKNOWN = 1399
    }
}
