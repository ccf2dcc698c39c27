/*
 * Runs outgoing XMPP file uploads for conversations. It checks the feature settings, the
 * conversation's account and that account's stored upload-service report, then starts one SDK
 * transfer per file, saves a message record for it and tracks it as an Upload in a shared
 * copy-on-write list. xmppSdkAccountHasBeenCreated must run for an account first, because it seeds
 * the capability entry and registers the inner Handler, whose availability events overwrite that
 * entry. List changes made here are followed by notifyListeners, which pushes the list to the
 * flowable and the notification callback. The init subscriptions end uploads when their
 * conversation disappears, when IM presence is switched off or when the user changes, and an
 * account observer marks uploads failed when their account drops; destroy releases both. Companion
 * helpers build and parse the text that ties a file's name and size to its remote URI.
 */
package com.lanvino.common.controller.im.filetransfer

import android.net.Uri
import android.os.Bundle

import com.lanvino.common.R
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.ConversationMessage
import com.lanvino.common.controller.im.ConversationMessageId
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.filetransfer.FileUpload.InitiateUploadResult.AccountNotReady
import com.lanvino.common.controller.im.filetransfer.FileUpload.InitiateUploadResult.FilesFailed
import com.lanvino.common.controller.im.filetransfer.FileUpload.InitiateUploadResult.ServiceNotReady
import com.lanvino.common.controller.im.getAccount
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.rx.BoolSettingFlowable
import com.lanvino.common.util.rx.RxSettingsOwner
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppApiFileTransfer
import com.rendator.sdk.XmppFileTransfer
import com.rendator.sdk.XmppFileTransferItem
import com.rendator.sdk.handler.XmppFileTransferHandler
import com.rendator.sdk.pb.Xmppfiletransfer
import com.rendator.sdk.pb.Xmppfiletransfer.XmppFileTransferEvents

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import java.util.Date
import java.util.UUID

/**
 * imExecutor runs the init subscription callbacks, the per-file start-up work in uploadFiles and
 * the Handler's item-ended and progress tasks.
 */
class FileUpload(
    private val settings: Settings,
    private val rxSettingsOwner: RxSettingsOwner,
    private val accounts: IAccounts,
    private val imExecutor: Executor,
    private val getString: (Int) -> String,
    internal val resendPendingMessage: (conversation: Conversation, message: ConversationMessage) -> Unit,
    private val updateNotifications: (currentState: Collection<FileUpload.Upload>) -> Unit,
    internal val imData: ImData,
) {
    /**
     * Latest upload-service report per account identifier. A missing entry makes uploadFiles and
     * retryUpload refuse with the service-not-ready text. It is written by
     * xmppSdkAccountHasBeenCreated and by Handler callbacks, and read on callers' threads.
     */
    private val accountCapabilities: ConcurrentHashMap<String, Xmppfiletransfer.XmppFileTransferEvents.ServiceAvailabilityEvent> = ConcurrentHashMap()
    /**
     * The live upload list, exposed through currentState and flowable. Copy-on-write iteration
     * works on a snapshot, so the loops below are not disturbed by concurrent adds and removes.
     */
    internal val uploads = CopyOnWriteArrayList<Upload>()
    /**
     * Starts with an empty list, so a new subscriber gets a value at once. Only notifyListeners
     * feeds it.
     */
    private val processor = BehaviorProcessor.createDefault<Collection<Upload>>(listOf())
    private val disposables = CompositeDisposable()
    private val imPresenceFlowable = BoolSettingFlowable(settings, ESetting.ImPresence)

    private val accountStateObserver = object : IAccountsStateObserver {
        override fun onStateChanged(account: Account, state: ERegistrationState) {
            // Any non-registered state of an XMPP account counts as a loss. Each of its uploads
            // not yet Uploaded, including ones that already failed, is set to FailedToUpload with
            // BadConnection. The stage is changed in place, so the list itself keeps the same
            // entries.
            if (account.type == EAccountType.Xmpp && state != ERegistrationState.Registered)
                uploads
                    .filter { it.accountIdentifier == account.identifier && it.stage != Upload.Stage.Uploaded }
                    .forEach {
                        it.stage = Upload.Stage.FailedToUpload(FileTransferEndReason.BadConnection)
                        notifyListeners()
                    }
        }

        override fun onChannelStateChanged(
            acc: Account,
            channelId: AbstractRegistrationManager.RegistrationChannelId,
            state: IRegistrationChannelState,
        ) =
            Unit
    }

    init {
        // Observed on imExecutor, keeping only the latest id set under backpressure. Uploads whose
        // conversation id is missing from the new set are ended and dropped. For example, with
        // uploads in conversations 1 and 2, an emission of {2, 3} ends only the uploads of 1.
        imData.conversationIdsFlowable2.onBackpressureLatest().observeOn(Schedulers.from(imExecutor)).subscribe(Consumer { existingConversationIds ->
            val oldConvIds = uploads.map { it.conversation.id }.toSet()
            val removedConvIds = oldConvIds - existingConversationIds
            val removedUploads = uploads.filter { it.conversation.id in removedConvIds }
            for (upload in removedUploads) {
                Log.d("FileUpload", "Stopping upload due to missing conversation: ${upload.conversation.id}")
                upload.fileTransfer.end()
                uploads.remove(upload)
                notifyListeners()
            }
        }, FileUploadConversationIdsErrorHandler).addTo(disposables)

        // Stop all uploads when IM presence gets disabled
        imPresenceFlowable.flowable.onBackpressureLatest().observeOn(Schedulers.from(imExecutor)).subscribe(Consumer { imPresenceEnabled ->
            if (!imPresenceEnabled) {
                // Transfers are ended, but their Upload entries stay in the list with their stages
                // unchanged here.
                for (upload in uploads) {
                    Log.d("FileUpload", "Stopping upload due to disabled ImPresence: ${upload.conversation.id}")
                    upload.fileTransfer.end()
                    notifyListeners()
                }
            }
        }, FileUploadImPresenceErrorHandler).addTo(disposables)

        // Stop and drop all uploads when the user changes.
        rxSettingsOwner.behaviorObservable.toFlowable(BackpressureStrategy.LATEST).observeOn(Schedulers.from(imExecutor)).subscribe(Consumer { _ ->
            for (upload in uploads) {
                Log.d("FileUpload", "Stopping upload due to changed user: ${upload.conversation.id}")
                upload.fileTransfer.end()
            }
            // Listeners are notified only when entries were actually cleared, so an emission that
            // arrives while the list is empty stays silent.
            if (uploads.any()) {
                uploads.clear()
                notifyListeners()
            }
        }, FileUploadUserChangeErrorHandler).addTo(disposables)

        // Paired with detachStateObserver in destroy.
        accounts.attachStateObserver(accountStateObserver)

        Log.d("FileUpload", "FileUpload created.")
    }

    /**
     * Outcome of uploadFiles: OK, a user-facing message for an account or service problem, or the
     * per-file validation failures.
     */
    sealed class InitiateUploadResult {
        object OK : InitiateUploadResult()
        class AccountNotReady(val message: String) : InitiateUploadResult()
        class ServiceNotReady(val message: String) : InitiateUploadResult()
        /**
         * Holds only the files rejected before starting; the other files in the same call are
         * still started.
         */
        class FilesFailed(val fails: List<Fail>) : InitiateUploadResult() {
            class Fail(val filePath: FileInfo, val reason: Reason) {
                sealed class Reason(val message: String) {
                    class FileDoesNotExist(message: String) : Reason(message)
                    class FileTooBig(message: String) : Reason(message)
                }
            }
        }
    }

    /**
     * Both the feature flag and the user setting must be true.
     */
    val enabled get() = settings.getBool(ESetting.FeatureFileUpload) && settings.getBool(ESetting.FileUploadEnabled)

    val flowable: Flowable<Collection<Upload>> get() = processor

    /**
     * The live list, not a copy.
     */
    val currentState: Collection<Upload> get() = uploads

    /**
     * One tracked transfer. retryUpload matches it by messageId and cancelUpload by the
     * fileTransfer handle. stage is its only mutable field and is changed in place.
     */
    data class Upload(
        val accountIdentifier: String,
        val conversation: Conversation,
        val messageId: ConversationMessageId,
        val fileInfo: FileInfo,
        val fileTransfer: XmppFileTransfer,
        val fileTransferItem: XmppFileTransferItem,
        var stage: Stage,
    ) {
        /**
         * Uploads enter as WaitingInQueue. Only WaitingInQueue and InProgress count as ongoing in
         * hasAnOngoingUpload.
         */
        sealed class Stage {
            object WaitingInQueue : Stage()
            data class InProgress(val percent: Int) : Stage()
            object Uploaded: Stage()
            data class FailedToUpload(val reason: FileTransferEndReason) : Stage()
        }
    }

    /**
     * Checks, in order, the enabled flags, the conversation's account, its SDK account, the stored
     * capabilities, their upload-service flag and the file-transfer API, and returns at the first
     * failure. After that, files are checked one by one.
     */
    fun uploadFiles(conversation: Conversation, files: List<FileInfo>): InitiateUploadResult {
        if (!enabled) {
            Log.e("FileUpload", "Upload not enabled.")
            return ServiceNotReady(getString(R.string.tSomethingWrongTryAgain))
        }

        val account = conversation.getAccount(accounts)
        if (account == null) {
            CrashInDebug.with("FileUpload", "Account not found for $conversation.")
            return AccountNotReady(getString(R.string.tNoAccountActive))
        }

        val sdkAccount = account.sdkXmppAccount
        if (sdkAccount == null) {
            CrashInDebug.with("FileUpload", "No SDK account for ${account.identifier}.")
            return AccountNotReady(getString(R.string.tNoAccountActive))
        }

        val capabilities = accountCapabilities[account.identifier]
        if (capabilities == null) {
            Log.w("FileUpload", "Service not available.")
            return ServiceNotReady(getString(R.string.tFileUploadServiceNotReady))
        }

        if (!capabilities.xEP0363_available) {
            Log.w("FileUpload", "Service not available.")
            return ServiceNotReady(getString(R.string.tFileUploadServiceNotReady))
        }

        val api = XmppApiFileTransfer.get(sdkAccount)
        if (api == null) {
            CrashInDebug.with("FileUpload", "No SDK API.")
            return AccountNotReady(getString(R.string.tNoAccountActive))
        }

        // Each file is checked on the caller's thread. A valid file is handed to imExecutor and
        // yields null, so fails keeps only the rejected files. Because the start runs later on the
        // executor, OK can be returned before any Upload is in the list.
        val fails = files.mapNotNull {
            if (!it.exists) {
                Log.e("FileUpload", "File $it does not exist.")
                return@mapNotNull FilesFailed.Fail(it, FilesFailed.Fail.Reason.FileDoesNotExist(String.format(getString(R.string.tFileDoesNotExist), it.name)))
            }
            // A size equal to the service limit passes. With a limit of 10485760, a 10485760-byte
            // file starts and a 10485761-byte file fails as FileTooBig.
            if (it.size > capabilities.xEP0363_maxFileSize) {
                Log.e("FileUpload", "File $it bigger than max size.")
                val message = String.format(getString(R.string.tFileIsBiggerThanSupported), it.name, it.size, capabilities.xEP0363_maxFileSize)
                return@mapNotNull FilesFailed.Fail(it, FilesFailed.Fail.Reason.FileTooBig(message))
            }
            // On imExecutor, this builds a transfer addressed to the advertised upload service
            // with the file as its one item and starts it. It then inserts the message record
            // synchronously before adding the Upload that refers to that message's id.
            imExecutor.execute {
                val xmppFileTransfer = api.newXmppFileTransfer()
                xmppFileTransfer.addParticipant(capabilities.xEP0363_service)

                val xmppFileTransferItem1 = when(it) {
                    is FileInfo.ContentUri -> xmppFileTransfer.newXmppFileTransferItem(it.uri.toString(), it.name)
                    is FileInfo.FilePath -> xmppFileTransfer.newXmppFileTransferItem(it.file)
                }

                xmppFileTransfer.start()

                val message = conversation.createConversationMessageForUpload(it)

                imData.insertSynchronously(message)
                uploads.add(Upload(account.identifier, conversation, message.id, it, xmppFileTransfer, xmppFileTransferItem1, Upload.Stage.WaitingInQueue))
                notifyListeners()
            }

            return@mapNotNull null
        }

        // Mixed input yields FilesFailed even though the valid files were started. For example,
        // three files with one missing start two uploads and report one Fail.
        return if (fails.isNotEmpty()) FilesFailed(fails) else InitiateUploadResult.OK
    }

    /**
     * Uses the same guard chain as uploadFiles, without the enabled check, and returns a message
     * string on failure or null on success. Unlike uploadFiles, it starts the transfer on the
     * caller's thread and reuses the existing message instead of inserting a new one.
     */
    fun retryUpload(conversation: Conversation, message: ConversationMessage): String? {
        val account = conversation.getAccount(accounts)
        if (account == null) {
            CrashInDebug.with("FileUpload", "Account not found for $conversation.")
            return getString(R.string.tNoAccountActive)
        }

        val sdkAccount = account.sdkXmppAccount
        if (sdkAccount == null) {
            CrashInDebug.with("FileUpload", "No SDK account for ${account.identifier}.")
            return getString(R.string.tNoAccountActive)
        }

        val capabilities = accountCapabilities[account.identifier]
        if (capabilities == null) {
            Log.w("FileUpload", "Service not available.")
            return getString(R.string.tFileUploadServiceNotReady)
        }

        if (!capabilities.xEP0363_available) {
            Log.w("FileUpload", "Service not available.")
            return getString(R.string.tFileUploadServiceNotReady)
        }

        val api = XmppApiFileTransfer.get(sdkAccount)
        if (api == null) {
            CrashInDebug.with("FileUpload", "No SDK API.")
            return getString(R.string.tNoAccountActive)
        }

        // The file comes from the stored message; a null fileInfo is reported with the same
        // does-not-exist text.
        val file = message.fileInfo
        if (file == null || !file.exists) {
            Log.e("FileUpload", "File $file does not exist.")
            return String.format(getString(R.string.tFileDoesNotExist), file?.asString)
        }

        if (file.size > capabilities.xEP0363_maxFileSize) {
            Log.e("FileUpload", "File $file is bigger than max size.")
            val message = String.format(getString(R.string.tFileIsBiggerThanSupported), file.asString, file.size, capabilities.xEP0363_maxFileSize)
            return message
        }

        val xmppFileTransfer = api.newXmppFileTransfer()
        xmppFileTransfer.addParticipant(capabilities.xEP0363_service)

        val xmppFileTransferItem = when(file) {
            is FileInfo.FilePath -> xmppFileTransfer.newXmppFileTransferItem(file.file)
            is FileInfo.ContentUri -> xmppFileTransfer.newXmppFileTransferItem(file.uri!!.toString(), file.name)
        }

        xmppFileTransfer.start()
        // Any earlier Upload for this message is removed first, so the retried message keeps a
        // single entry in the list.
        uploads.find { it.messageId == message.id }?.let { uploads.remove(it) }

        uploads.add(Upload(account.identifier, conversation, message.id, file, xmppFileTransfer, xmppFileTransferItem, Upload.Stage.WaitingInQueue))
        notifyListeners()
        return null
    }

    /**
     * Stops the account observer and all three init subscriptions; running transfers and the list
     * are left as they are.
     */
    fun destroy() {
        accounts.detachStateObserver(accountStateObserver)
        disposables.dispose()
    }

    /**
     * Seeds a freshly built availability event, so a capability entry exists, and replaces any
     * earlier report for the account. It then registers a Handler whose onServiceAvailability
     * overwrites the entry. If the API is null, no handler is added and the seeded entry stays.
     */
    fun xmppSdkAccountHasBeenCreated(account: Account, sdkAccount: XmppAccount) {
        val evt = XmppFileTransferEvents.ServiceAvailabilityEvent(com.rendator.sdk.pb.nano.Xmppfiletransfer.XmppFileTransferEvents.ServiceAvailabilityEvent())
        accountCapabilities[account.identifier] = evt

        val api = XmppApiFileTransfer.get(sdkAccount)
        api?.addHandler(Handler(account, sdkAccount))
    }

    /**
     * Finds the upload by its SDK transfer handle; an unknown handle is only logged.
     */
    fun cancelUpload(fileTransferHandle: Int) {
        val upload = uploads.find { it.fileTransfer.handle() == fileTransferHandle }
        if (upload != null) {
            upload.fileTransfer.end()
            uploads.remove(upload)
            notifyListeners()
        } else {
            Log.w("FileUpload", "Upload not found. Ignoring...")
        }
    }

    internal fun addMetadata(upload: Upload, remoteFileUri: String): String {
        return "$CP_FILE_SHARE_SCHEME${Uri.encode(upload.fileInfo.name)}/size=${upload.fileInfo.size} $remoteFileUri"
    }

    /**
     * One-on-one conversations allow files only when they are XMPP-backed; every chat room allows
     * them.
     */
    fun canSendAFile(conversation: Conversation): Boolean {
        return when(conversation) {
            is Conversation.OneOnOne -> when(conversation.entity.kind) {
                ImConversationData.Kind.Xmpp -> true
                ImConversationData.Kind.Sip, ImConversationData.Kind.Sms, ImConversationData.Kind.SmsApi -> false
            }
            is Conversation.ChatRoom -> true
        }
    }

    /**
     * Sends the live list object itself to the processor and then to the notification callback, on
     * whatever thread calls it.
     */
    internal fun notifyListeners() {
        processor.onNext(uploads)
        updateNotifications(uploads)
    }

    /**
     * True when at least one upload is WaitingInQueue or InProgress.
     */
    fun hasAnOngoingUpload(): Boolean {
        return uploads
            .map { it.stage }
            .filter {
                when (it) {
                    Upload.Stage.Uploaded, is Upload.Stage.FailedToUpload -> false
                    Upload.Stage.WaitingInQueue, is Upload.Stage.InProgress -> true
                }
            }
            .any()
    }

    /**
     * SDK callback receiver for one account, created by xmppSdkAccountHasBeenCreated. It stores
     * capability reports under the account it was built for and hands item end and progress events
     * to tasks on imExecutor.
     */
    inner class Handler(
        private val account: Account,
        private val sdkAccount: XmppAccount
    ) : XmppFileTransferHandler {
        // The outer FileUpload, as the handler's event closures reach it.
        internal val fileUpload: FileUpload get() = this@FileUpload

        override fun onServiceAvailability(
            sdkAcc: XmppAccount,
            msg: XmppFileTransferEvents.ServiceAvailabilityEvent
        ) {
            Log.d("FileUpload", "onServiceAvailability h: ${sdkAcc.handle()}, service: ${msg.xEP0363_service}, available: ${msg.xEP0363_available}, maxFileSize: ${msg.xEP0363_maxFileSize}")
            // Keyed by the Handler's own account rather than by sdkAcc, replacing the previous
            // report.
            accountCapabilities[account.identifier] = msg
        }

        override fun onFileTransferEndedEvent(
            fileTransfer: XmppFileTransfer,
            msg: XmppFileTransferEvents.FileTransferEndedEvent
        ) {
            Log.d("FileUpload", "onFileTransferEndedEvent: ${fileTransfer.handle()} Reason: ${msg.endReason}")
        }

        override fun onErrorEvent(
            fileTransfer: XmppFileTransfer,
            msg: XmppFileTransferEvents.ErrorEvent
        ) {
            Log.e("FileUpload", "onErrorEvent: ${msg.errorText} Handle: ${fileTransfer.handle()}")
        }

        override fun onNewFileTransferEvent(
            fileTransfer: XmppFileTransfer,
            msg: XmppFileTransferEvents.NewFileTransferEvent
        ) {
            Log.d("FileUpload", "onNewFileTransferEvent: ${msg.fileTransferType}")
            // Analytics only; the upload list is not touched here.
            val bundle = Bundle()
            bundle.putString("mode", "Upload")
            bundle.putString("state", "Requesting")
            bundle.putString("direction", "outgoing")
            Analytics.send("file_transfer", bundle)
        }

        override fun onFileTransferItemEndedEvent(
            fileTransfer: XmppFileTransfer,
            msg: XmppFileTransferEvents.FileTransferItemEndedEvent
        ) {
            val endReason = FileTransferEndReason.fromSdkValue(msg.endReason)
            Log.d(
                "FileUpload",
                "onFileTransferItemEndedEvent: ${msg.fileTransferItemHandle} Reason: ${endReason}"
            )
            val bundle = Bundle()
            bundle.putString("mode", "Upload")
            bundle.putString("direction", "outgoing")
            // The item-level work runs as a task on imExecutor, while the analytics event is sent
            // right away on the callback thread.
            imExecutor.execute(FileUploadHandlerOnFileTransferItemEndedTask(this, fileTransfer, msg, endReason, bundle))
            Analytics.send("file_transfer", bundle)
        }

        override fun onFileTransferItemProgressEvent(
            fileTransfer: XmppFileTransfer,
            msg: XmppFileTransferEvents.FileTransferItemProgressEvent
        ) {
            Log.inDebug(
                "FileUpload",
                "onFileTransferItemProgressEvent: ${msg.fileTransferItemHandle} percent: ${msg.percent}"
            )
            // Progress is handed to a task on imExecutor rather than handled on the SDK callback
            // thread.
            imExecutor.execute(FileUploadHandlerOnFileTransferItemProgressTask(this, fileTransfer, msg))
        }
    }

    /**
     * Result of tryParseMetadata: the decoded file name, the byte size and the remote URI.
     */
    class Metadata(val filename: String, val size: Long, val uri: String)

    companion object {
        const val CP_FILE_SHARE_SCHEME = "cp-file-share://"
        fun tryParseMetadata(value: String): Metadata? {
            return try {
                if (!value.startsWith(CP_FILE_SHARE_SCHEME)) {
                    CrashInDebug.with("FileUpload", "Failed to parse $value")
                    return null
                }
                // format [ cp-file-share://filename/size=size uri ]
                val parts = value.split(" ", CP_FILE_SHARE_SCHEME, "/size=").filter(String::isNotEmpty)
                if (parts.size != 3) {
                    CrashInDebug.with("FileUpload", "Failed to parse $value")
                    return null
                }
                Metadata(
                    Uri.decode(parts.first()),
                    parts[1].toLong(),
                    parts[2]
                )
            } catch (ex: Exception) {
                CrashInDebug.with("FileUpload", "Failed to parse $value", ex)
                null
            }
        }
    }
}

private const val TAG = "FileUpload"

/**
 * Picks the entity-specific builder by conversation kind.
 */
internal fun createConversationMessageForUpload(conversation: Conversation, filePath: FileInfo): ConversationMessage =
    when (conversation) {
        is Conversation.OneOnOne -> createOneOnOneMessage(conversation.entity, filePath)
        is Conversation.ChatRoom -> createChatRoomMessage(conversation.entity, filePath)
    }

/**
 * Builds the chat-room record for an outgoing upload. It has empty text, the FileInfo path, both
 * timestamps set to the same current time and an external id of "FU" plus a random UUID, so each
 * call gets a distinct id.
 */
fun createChatRoomMessage(
    chatRoom: ChatRoom,
    filePath: FileInfo
): ConversationMessage.ChatRoom {
    val time = Date().time
    return Message(
        id = 0,
        chatId = chatRoom.id,
        chatType = ChatType.typeFromInt(chatRoom.type.toInt()),
        status = 20,
        creationTime = time,
        modificationTime = time,
        text = "",
        externalId = "FU" + UUID.randomUUID(),
        isFileUpload = true,
        filePath = filePath.asString,
        readState = MessageReadState.READ,
        remoteAddress = chatRoom.chatKey.fullJid
    ).let(ConversationMessage::ChatRoom)
}

/**
 * One-on-one counterpart that also stores the file size and derives the remote address from the
 * conversation's buddy key. isFileUpload is set on the built object.
 */
fun createOneOnOneMessage(
    conversation: ImConversationData,
    fileInfo: FileInfo
): ConversationMessage.OneOnOne {
    val time = Date().time
    return InstantMessageData.InstantMessageDataBuilder().setConversationId(conversation.id)
        .setFilePath(fileInfo.asString).setTime(time).setModTime(time)
        .setStatus(20).setFileSize(fileInfo.size)
        .setExternalId("FU" + UUID.randomUUID())
        .setRemoteAddress(BuddyKeyUtils.getImAdressFromNewBuddyKey(conversation.remoteKey)).setMessage("")
        .createInstantMessageData().also {
            it.isFileUpload = true
        }.let(ConversationMessage::OneOnOne)
}
