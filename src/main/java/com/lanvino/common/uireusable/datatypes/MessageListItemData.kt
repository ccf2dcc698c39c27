/*
 * Wraps one row of the chat message list, either a real message or a synthetic row. A database
 * Message or an InstantMessageData record is copied into mutable fields, and its status is mapped
 * to an adapter view type stored in msgType. Derived text such as the date, the time and the
 * display message is computed on first use and cached. Synthetic rows (dividers, the unread bar,
 * the group chat header) use the id/time/type constructor. CpFileShareMessage builds a ViewModel
 * once, at construction, from upload, download and file state; its button and error actions are
 * small callable classes that wrap the caller's callbacks. The top-level open function launches a
 * viewer for a FileInfo.
 */
package com.lanvino.common.uireusable.datatypes

import android.content.Context
import android.text.TextUtils
import android.text.format.DateUtils
import com.lanvino.common.R
import com.lanvino.common.controller.im.ConversationMessage
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.articles.ArticleResult
import com.lanvino.common.controller.im.filetransfer.FileDownloads
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.controller.im.filetransfer.FileTransferUtils
import com.lanvino.common.controller.im.filetransfer.FileUpload
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState
import com.lanvino.common.controller.im.storiodb.entities.ImStatusData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.entities.getStatusPrefix
import com.lanvino.common.controller.im.storiodb.entities.getStatusText
import com.lanvino.common.controller.im.storiodb.entities.isIncomingFT
import com.lanvino.common.controller.im.storiodb.entities.isIncomingFile
import com.lanvino.common.controller.im.storiodb.entities.isIncomingReceived
import com.lanvino.common.controller.im.storiodb.entities.isOutgoingFT
import com.lanvino.common.controller.im.storiodb.entities.isTransfer
import com.lanvino.common.controller.im.util.ImHelper
import com.lanvino.common.ui.Avatar
import com.lanvino.common.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.lanvino.common.util.CrashInDebug

/**
 * List item wrapper for messages shown in the chat message list.
 * Built either from a database [Message] or from [InstantMessageData].
 */
open class MessageListItemData : Comparable<MessageListItemData> {

    /**
     * The MESSAGE_TYPE_ values are the view types stored in msgType. HEADER_ID,
     * NO_MORE_MESSAGES_ID and UNREAD_BAR_ID are fixed negative ids for synthetic rows, while date
     * dividers use their midnight time as id.
     */
    companion object {
        private const val HEADER_ID = -1001L
        const val MESSAGE_TYPE_CP_FILE_SHARE_INCOMING = 17
        const val MESSAGE_TYPE_CP_FILE_SHARE_OUTGOING = 18
        const val MESSAGE_TYPE_DIVIDER = 5
        const val MESSAGE_TYPE_GROUP_CHAT_HEADER = 12
        const val MESSAGE_TYPE_INCOMING = 0
        const val MESSAGE_TYPE_INCOMING_FILE_TRANSFER = 6
        const val MESSAGE_TYPE_INCOMING_IMAGE_TRANSFER = 8
        const val MESSAGE_TYPE_INCOMING_JOIN_CONFERENCE = 16
        const val MESSAGE_TYPE_INCOMING_ROOM_INVITATION = 11
        const val MESSAGE_TYPE_LOCAL = 3
        const val MESSAGE_TYPE_OUTGOING = 1
        const val MESSAGE_TYPE_OUTGOING_FILE_TRANSFER = 7
        const val MESSAGE_TYPE_OUTGOING_IMAGE_TRANSFER = 9
        const val MESSAGE_TYPE_OUTGOING_JOIN_CONFERENCE = 15
        const val MESSAGE_TYPE_OUTGOING_ROOM_INVITATION = 10
        const val MESSAGE_TYPE_UNREAD_BAR = 13
        const val NO_MORE_MESSAGES_ID = -1000L
        /**
         * 300000 ms is five minutes.
         */
        const val TIME_DIVIDER_INTERVAL_MS = 300000L
        private const val UNREAD_BAR_ID = -1002L
    }

    //Instant message data
    var time: Long = 0
    /**
     * Holds one of the MESSAGE_TYPE_ constants. The message constructors derive it from status;
     * later, incoming file transfers and file-share rows overwrite it.
     */
    var msgType = 0
    var message: Message? = null // set by the Message constructor
    var instantMessageData: InstantMessageData? = null // set by the InstantMessageData constructor
    /**
     * Unformatted source text. getMessage formats it for local rows, and
     * isJoinedLeavedLocalMessage parses the part before its first pipe.
     */
    var rawText: String = ""
    var jid: String = ""
    var participantName: String = ""
    /**
     * _dateString and _timeString stay empty until dateString or timeString is first read. One
     * calculateDateFormat call then fills both against the clock of that moment, and neither is
     * recomputed while it is non-empty.
     */
    private var _dateString: String = ""
    private var _timeString: String = ""
    var articleUrl: String = ""
    var id: Long = 0
    /**
     * Defaults to true; only the message constructors can make it false.
     */
    var isRead: Boolean = true
    var selected = false
    var externalId: String = ""
    /**
     * Stays -1 for synthetic rows, which never get a conversation.
     */
    var conversationId: Long = -1

    //File related fields
    var fileInfo: FileInfo? = null
    /**
     * fileName, fileSize and fileExtension are filled only by the InstantMessageData constructor,
     * and only when its fileInfo is non-null; otherwise they keep their empty defaults.
     */
    var fileName: String? = ""
    var fileSize: String? = ""
    var fileExtension: String? = ""

    /**
     * Stays -1 for synthetic rows. Both message constructors copy it from the source before
     * msgType is derived.
     */
    var status = -1
    var roomInviteName: String = ""
    var roomInviteJid: String = ""
    var remoteAddress: String = ""
    var modTime: Long = 0
    /**
     * Becomes true through addArticleResult, or at once for InstantMessageData items that carry a
     * file. isRoomInvite also requires it.
     */
    var checkedForArticle = false
    var articleTitle: String? = null
    var articlePhotoUrl: String? = null
    var articleDetails: String? = null
    var deleted: Boolean = false
    /**
     * Copied from fileTransferState of InstantMessageData; stays 0 for database messages.
     */
    var fileTransferProgress = 0

    val dateString: String
        get() {
            // An empty string means not yet computed. calculateDateFormat fills the time string as
            // well.
            if (_dateString.isEmpty()) calculateDateFormat()
            return _dateString
        }

    val timeString: String
        get() {
            if (_timeString.isEmpty()) calculateDateFormat()
            return _timeString
        }

    /**
     * Inside run, status resolves to the conversation message's status, not this item's field. The
     * property is false when conversationMessage is null.
     */
    val failedToSend: Boolean
        get() = conversationMessage?.run { ImStatusData.OUTGOING_ERROR_STATE_LIST.contains(status) } ?: false
    /**
     * Built on first access by an initializer that receives this item. By Kotlin's default lazy
     * mode it is computed at most once, even across threads.
     */
    val conversationMessage: ConversationMessage? by lazy(MessageListItemDataConversationMessageInitializer(this))

    /**
     * Used by synthetic rows. They carry no message source, status stays -1 and the row counts as
     * read.
     */
    constructor(id: Long, time: Long, messageType: Int) {
        this.id = id
        this.time = time
        msgType = messageType
        isRead = true
    }

    // Built from a database message
    constructor(m: Message) {
        this.id = m.id
        this.message = m
        conversationId = m.chatId
        status = m.status
        // getTypeFromStatus takes the item, not only the status argument, so status is assigned on
        // the line before it.
        msgType = getTypeFromStatus(m.status)
        time = m.creationTime
        modTime = m.modificationTime
        rawText = m.text
        participantName = m.remoteAddress
        jid = m.remoteAddress
        // Only incoming text rows can be unread. For example, a row whose status maps to OUTGOING
        // has isRead true even when readState is not READ.
        isRead = m.readState == MessageReadState.READ || msgType != MESSAGE_TYPE_INCOMING
        externalId = m.externalId
        remoteAddress = m.remoteAddress
    }

    // Built from instant message data
    constructor(msg: InstantMessageData) {
        // The source must have a non-null id; a null id throws here.
        id = msg.id!!
        instantMessageData = msg
        conversationId = msg.conversationId
        status = msg.status
        msgType = getTypeFromStatus(msg.status)
        time = msg.time
        modTime = msg.modTime
        rawText = msg.message
        participantName = msg.remoteAddress
        jid = msg.remoteAddress
        isRead = msg.isRead
        externalId = msg.externalId
        fileInfo = msg.fileInfo
        fileInfo?.let { data ->
            Log.d("MessageListItemData", "File path from db: '$fileInfo'")

            fileName = data.name
            // The extension is whatever follows the last dot. 'a.tar.gz' gives 'gz', and 'report'
            // with no dot gives 'report'.
            fileExtension = data.name.split(".").last()
            fileSize = FileTransferUtils.readableFileSize(msg.fileSize)
            checkedForArticle = true
            // Incoming transfers are re-typed by extension: an image extension gives the incoming
            // image type, anything else the incoming file type. Outgoing transfers keep the type
            // derived from status.
            if (isIncomingFT(msg)) msgType = if (FileTransferUtils.isImageByExtension(fileExtension ?: "")) MESSAGE_TYPE_INCOMING_IMAGE_TRANSFER else MESSAGE_TYPE_INCOMING_FILE_TRANSFER
        }
        deleted = msg.deleted
        fileTransferProgress = msg.fileTransferState
        remoteAddress = msg.remoteAddress
    }

    /**
     * Statuses 1 through 6 count as outgoing. A row whose msgType is the outgoing file-share type
     * also counts, whatever its status.
     */
    fun isOutgoing(): Boolean {
        return (status == 2
                || status == 3
                || status == 6
                || status == 1
                || status == 4
                || status == 5
                || msgType == MESSAGE_TYPE_CP_FILE_SHARE_OUTGOING)
    }

    /**
     * Statuses 10, 11 and 12 count as incoming, and so does any row typed as an incoming file
     * share.
     */
    fun isIncoming(): Boolean {
        return (status == 11
                || status == 10
                || status == 12
                || msgType == MESSAGE_TYPE_CP_FILE_SHARE_INCOMING)
    }

    /**
     * True only for plain text. Transfers are excluded, and msgType must still be OUTGOING, so
     * file-share rows and re-typed rows return false.
     */
    fun isOutgoingText(): Boolean {
        return isOutgoing() && !isTransfer(this) && msgType == MESSAGE_TYPE_OUTGOING
    }

    fun isIncomingText(): Boolean {
        return isIncoming() && !isTransfer(this) && msgType == MESSAGE_TYPE_INCOMING
    }

    /**
     * Status 20 is the same value that getTypeFromStatus maps to MESSAGE_TYPE_LOCAL.
     */
    fun isLocal(): Boolean {
        return status == 20
    }

    /**
     * Requires the article check to be done and both invite fields to be non-empty.
     */
    fun isRoomInvite(): Boolean {
        return checkedForArticle && roomInviteJid.isNotEmpty() && roomInviteName.isNotEmpty()
    }

    /**
     * Computes the display text once and caches it in _text. Local rows are formatted by ImHelper,
     * and file-share types use the ViewModel title only when this is a CpFileShareMessage;
     * everything else uses rawText. If the when yields null, _text stays null, rawText is returned
     * and the lookup runs again on the next call. Text cached from the first call's Context is
     * reused afterwards.
     */
    fun getMessage(context: Context): String {
        if (_text == null) {
            _text = when (msgType) {
                MESSAGE_TYPE_LOCAL -> ImHelper.formatLocalMessage(context, rawText)
                MESSAGE_TYPE_CP_FILE_SHARE_INCOMING,
                MESSAGE_TYPE_CP_FILE_SHARE_OUTGOING -> (this as? CpFileShareMessage)?.vm?.title
                else -> rawText
            }
        }
        return _text ?: rawText
    }

    /**
     * Null means getMessage has not produced text yet.
     */
    private var _text: String? = null

    /**
     * The date is relative to now with day granularity; FORMAT_SHOW_DATE shows a calendar date
     * when the time is beyond the relative range. The time is 24-hour HH:mm in the default time
     * zone, so a message at 14:05 gives '14:05'.
     */
    private fun calculateDateFormat() {
        val sdfTime = SimpleDateFormat("HH:mm")
        _dateString = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE) as String
        _timeString = sdfTime.format(Date(time))
    }

    /**
     * Equality uses only id and msgType. A Message-based item and an InstantMessageData-based item
     * with the same id and type are therefore equal, whatever their text or status.
     */
    override fun equals(other: Any?): Boolean {
        return other is MessageListItemData && id == other.id && msgType == other.msgType
    }

    /**
     * Both the url and the title must be non-empty. addArticleResult sets them together.
     */
    fun containsArticle(): Boolean {
        return !TextUtils.isEmpty(articleUrl) && !TextUtils.isEmpty(articleTitle)
    }

    // Maps a message status to a list item type; file transfers are matched by their status prefix.
    private fun getTypeFromStatus(status: Int): Int {
        // Branch order matters. Raw status ranges are tested first: any negative value or 0–9
        // gives OUTGOING, 10–19 INCOMING and 20 LOCAL. Only values above 20 reach the prefix
        // checks, and an unmatched prefix falls back to INCOMING.
        return when {
            status < 10 -> MESSAGE_TYPE_OUTGOING
            status in 10..19 -> MESSAGE_TYPE_INCOMING
            status == 20 -> MESSAGE_TYPE_LOCAL

            getStatusPrefix(this) == 256 -> MESSAGE_TYPE_OUTGOING_FILE_TRANSFER
            getStatusPrefix(this) == 768 -> MESSAGE_TYPE_INCOMING_FILE_TRANSFER
            getStatusPrefix(this) == 512 -> MESSAGE_TYPE_OUTGOING_IMAGE_TRANSFER
            getStatusPrefix(this) == 1024 -> MESSAGE_TYPE_INCOMING_IMAGE_TRANSFER

            else -> MESSAGE_TYPE_INCOMING
        }
    }

    /**
     * Overwrites all four article fields, even with nulls from the result, and marks the item as
     * checked.
     */
    fun addArticleResult(result: ArticleResult) {
        articleDetails = result.details
        articlePhotoUrl = result.photoUrl
        articleTitle = result.title
        articleUrl = result.url
        checkedForArticle = true
    }

    /**
     * Orders by time only. Two rows with the same time compare as 0 even when equals is false
     * because their ids differ.
     */
    override fun compareTo(other: MessageListItemData): Int {
        if (time > other.time) return 1
        return if (time == other.time) 0 else -1
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * True only for local rows whose text before the first pipe is exactly JOINED or LEFT.
     * 'LEFT|7|…' gives true; 'JOINED' with no pipe and '|x' give false.
     */
    fun isJoinedLeavedLocalMessage(): Boolean {
        /* {JOINED|msgId, msgText, name, contactId, chatRoomId, sip_address) */

        if (msgType != MESSAGE_TYPE_LOCAL) return false

        val pipeIndex = rawText.indexOf("|")
        if (pipeIndex == -1) return false

        val joinedLeftAction: String = rawText.substring(0, pipeIndex)
        if (joinedLeftAction.isEmpty()) return false

        return (joinedLeftAction == "JOINED" || joinedLeftAction == "LEFT")
    }

    /**
     * A file transfer message can be forwarded when
     * - it's an outgoing transfer
     * - it's an incoming transfer that has been received
     */
    fun isTransferValidForForwarding(): Boolean {
        return isTransfer(this) && (isOutgoingFT(this) || isIncomingReceived(this))
    }


    /**
     * Builds a newline-separated block for the details dialog. It holds the message type line, a
     * To or From line, the sent or received time (skipped for status 20), a delivery status line,
     * then file lines for transfers or file-share rows. Each appended line ends in a newline, and
     * the result is never null.
     */
    fun getMessageDetails(context: Context, room: ChatRoom?, buddyDisplayName: String?): String? {
        val details = StringBuilder()

        // CpFileShareMessage is tested before isTransfer, so a file-share row is labelled as an
        // upload even if it also counts as a transfer.
        val messageType = when {
            this is CpFileShareMessage -> R.string.tViewDetailsDialogMessageTypeFileUpload
            isTransfer(this) -> R.string.tViewDetailsDialogMessageTypeFTMsg
            else -> R.string.tViewDetailsDialogMessageTypeTxtMsg
        }
        details.append(context.resources.getString(R.string.tViewDetailsDialogMessageType, context.resources.getString(messageType)))
        details.append("\n")
        if (isOutgoing() || isOutgoingFT(this)) {
            // For database messages the recipient comes from the room: group chats show the
            // generic group chat label, other rooms their name or an empty string.
            // InstantMessageData items use the buddy display name, falling back to
            // participantName.
            val to = if (message != null) {
                when {
                    room?.isGroupChat() == true -> context.getString(R.string.tGroupChat)
                    room != null -> room.name ?: ""
                    else -> ""
                }
            } else ""
            val name = if (instantMessageData != null) {
                buddyDisplayName ?: participantName
            } else to
            details.append(context.resources.getString(R.string.tViewDetailsTo, name))
            details.append("\n")
        } else if (isIncoming() || isIncomingFile(this)) {
            // Both sources resolve to buddyDisplayName, falling back to participantName. An item
            // with neither source gets an empty name.
            val from = if (message != null) {
                buddyDisplayName ?: participantName
            } else ""
            val name = if (instantMessageData != null) {
                buddyDisplayName ?: participantName
            } else from
            details.append(context.resources.getString(R.string.tViewDetailsFrom, name))
            details.append("\n")
        }

        if (status != 20) {
            // The date and time use month/day/year with 24-hour seconds in the default locale.
            val timeType = if (isOutgoing() || isOutgoingFT(this)) R.string.tViewDetailsTimeSent else R.string.tViewDetailsTimeReceived
            val sdfDateTime = SimpleDateFormat("MM/dd/yyyy, HH:mm:ss", Locale.getDefault())
            details.append(context.resources.getString(timeType, sdfDateTime.format(Date(time))))
            details.append("\n")
        }


        var imDeliveredOrReadStatus = ""
        if (isOutgoing()) {
            // Only statuses 1, 2, 4 and 6 have a label. Outgoing statuses 3 and 5 produce no
            // status line.
            imDeliveredOrReadStatus = when (status) {
                1 -> context.resources.getString(R.string.tViewDetailsStatusSending)
                2 -> context.resources.getString(R.string.tViewDetailsStatusSent)
                4 -> context.resources.getString(R.string.tViewDetailsStatusDelivered)
                6 -> context.resources.getString(R.string.tViewDetailsStatusSeen)
                else -> ""
            }
        }

        // For file transfers, getStatusText replaces any label chosen above.
        if (isIncomingFT(this) || isOutgoingFT(this)) imDeliveredOrReadStatus = getStatusText(this, context)
        if (imDeliveredOrReadStatus.isNotEmpty()) {
            details.append(context.resources.getString(R.string.tViewDetailsStatus, imDeliveredOrReadStatus))
            details.append("\n")
        }

        if (isTransfer(this)) {
            // fileInfo itself is the format argument (an empty string when it is null), and the
            // other values fall back to empty strings.
            details.append(context.resources.getString(R.string.tViewDetailsFilePath, fileInfo ?: ""))
            details.append("\n")
            details.append(context.resources.getString(R.string.tViewDetailsFileName, fileName ?: ""))
            details.append("\n")
            details.append(context.resources.getString(R.string.tViewDetailsFileExt, fileExtension ?: ""))
            details.append("\n")
            details.append(context.resources.getString(R.string.tViewDetailsFileSize, fileSize ?: ""))
            details.append("\n")
        }

        // File-share rows read file details from the conversation message first and fall back to
        // the upload metadata. The size falls back to 0 and is printed as a raw number, not in the
        // readable form. The !! on the following lines throws if conversationMessage is null.
        if (this is CpFileShareMessage) {
            val fileInfo = conversationMessage?.fileInfo?.asString ?: ""
            details.append(context.resources.getString(R.string.tViewDetailsFilePath, fileInfo))
            details.append('\n')

            val fileName = conversationMessage!!.fileInfo?.name ?: metadata?.filename ?: ""
            details.append(context.resources.getString(R.string.tViewDetailsFileName, fileName))
            details.append('\n')

            val fileSize = conversationMessage!!.fileInfo?.size ?: metadata?.size ?: 0L
            details.append(context.resources.getString(R.string.tViewDetailsFileSize, fileSize.toString()))
            details.append('\n')

            val sourceUrl = metadata?.uri ?: ""
            details.append(context.resources.getString(R.string.tViewDetailsRemoteUrl1, sourceUrl))
            details.append('\n')

        }


        return details.toString()
    }


    /**
     * Its time of -1 places it before every row with a non-negative time under compareTo.
     */
    object NoMoreMessagesDivider : MessageListItemData(NO_MORE_MESSAGES_ID, -1, MESSAGE_TYPE_DIVIDER)

    /**
     * Its time of -2 sorts it before NoMoreMessagesDivider (-1), which sorts before real messages
     * (time 0 and above).
     */
    object GroupChatHeader : MessageListItemData(HEADER_ID, -2, MESSAGE_TYPE_GROUP_CHAT_HEADER)

    /**
     * As a data class it compares by timeMidnight, which is also its id and its time. Two dividers
     * for the same midnight value are equal.
     */
    data class DateDivider(val timeMidnight: Long) : MessageListItemData(timeMidnight, timeMidnight, MESSAGE_TYPE_DIVIDER) {
        companion object {
            /**
             * Passes the time through ImpsUtils.getLocalMidnightTime, and the result becomes both
             * id and time.
             */
            fun build(time: Long): DateDivider {
                val timeMidnight = ImpsUtils.getLocalMidnightTime(time)
                return DateDivider(timeMidnight)
            }
        }
    }

    /**
     * Always uses UNREAD_BAR_ID. As a data class it compares by count and time, and both
     * properties are mutable.
     */
    data class UnreadMessagesBar(var numberOfUnreadMessages: Int, var timeOfMessage: Long) : MessageListItemData(UNREAD_BAR_ID, timeOfMessage, MESSAGE_TYPE_UNREAD_BAR) {
        companion object {
            /**
             * The stored time is the midnight value returned by getLocalMidnightTime, not the
             * message time passed in.
             */
            fun build(numberOfUnreadMessages: Int, time: Long): UnreadMessagesBar {
                val timeMidnight = ImpsUtils.getLocalMidnightTime(time)
                return UnreadMessagesBar(numberOfUnreadMessages, timeMidnight)
            }
        }
    }

    /**
     * File-share row. It keeps the upload and metadata, replaces msgType with a file-share view
     * type, and builds vm once in its constructor. A change in upload or download state needs a
     * new item.
     */
    class CpFileShareMessage : MessageListItemData {

        companion object {
            /**
             * Status 20 or any status in OUTGOING_STATE_LIST counts as outgoing.
             */
            fun isOutgoingMessage(conversationMessage: ConversationMessage): Boolean {
                return conversationMessage.status == 20
                        || conversationMessage.status in ImStatusData.OUTGOING_STATE_LIST
            }
        }

        val upload: FileUpload.Upload?
        val metadata: FileUpload.Metadata?

        data class ViewModel(
                val senderDescriptor: SenderDescriptor,
                val imageDescriptor: ImageDescriptor,
                val title: String,
                val description: String,
                val progressDescriptor: ProgressDescriptor,
                val buttonDescriptor: ButtonDescriptor,
                val errorDescriptor: ErrorDescriptor) {

            data class SenderDescriptor(val isVisible: Boolean, val name: String, val avatar: Avatar)
            data class ImageDescriptor(val localUriForImage: FileInfo?, val drawableRes: Int)

            // Only the Open button sets isVisibleAfterClick to true.
            data class ButtonDescriptor(val isVisible: Boolean, val text: String, val action: (Context) -> Unit, val isVisibleAfterClick: Boolean)
            data class ProgressDescriptor(val isVisible: Boolean, val isIndeterminate: Boolean, val progressPercent: Int)
            data class ErrorDescriptor(val isVisible: Boolean, val text: String, val action: () -> Unit)

            companion object {
                /**
                 * Picks each descriptor by priority. The button goes to an active upload (in
                 * progress or queued), then a running download for this message, then an existing
                 * local file (Open), then remote metadata (Download); otherwise it is hidden.
                 * Progress is a determinate percent for uploads and indeterminate for downloads.
                 * The error goes to a failed upload, then status 20 with no upload, then an
                 * outgoing error status, then a failed download.
                 */
                fun of(senderName: String,
                       senderAvatar: Avatar,
                       isOutgoing: Boolean,
                       getString: (id: Int) -> String,
                       conversationMessage: ConversationMessage,
                       metadata: FileUpload.Metadata?,
                       upload: FileUpload.Upload?,
                       resendMessage: () -> Unit,
                       cancelFileUpload: (upload: FileUpload.Upload) -> Unit,
                       retryFileUpload: () -> Unit,
                       infos: Collection<FileDownloads.Info>,
                       cancelDownload: (info: FileDownloads.Info) -> Unit,
                       download: (contentUrl: String) -> Unit): ViewModel {

                    // The sender is shown only for incoming chat-room messages.
                    val isSenderVisible = conversationMessage is ConversationMessage.ChatRoom && !isOutgoing
                    val senderDescriptor = SenderDescriptor(isSenderVisible, senderName, senderAvatar)

                    val fileInfo = conversationMessage.fileInfo

                    // Prefers the local file size, then the metadata size, then 0.
                    val size = fileInfo?.size ?: metadata?.size ?: 0L
                    val fileSize = FileTransferUtils.readableFileSize(size)
                    val fileSizeText = String.format(getString(R.string.tFileSize), fileSize)

                    // Only the first download info with this message id is used.
                    val info = infos.firstOrNull { it.conversationMessageId == conversationMessage.id }

                    // Outgoing rows use the light preview drawable and incoming rows the dark one.
                    val imageDescriptor = ImageDescriptor(conversationMessage.fileInfo, if (isOutgoing) R.drawable.ic_file_preview_light else R.drawable.ic_file_preview_dark)

                    val title = fileInfo?.name
                            ?: metadata?.filename
                            ?: ""

                    // A queued upload counts as uploading, so it also gets Cancel and a progress
                    // bar.
                    val isUploading = upload?.stage is FileUpload.Upload.Stage.InProgress ||
                            upload?.stage is FileUpload.Upload.Stage.WaitingInQueue
                    val hasDownload = info != null && !info.failed

                    val buttonDescriptor = when {
                        isUploading -> {
                            val text = getString(R.string.tCancel)
                            // isUploading is true only when upload is non-null, so the !! holds.
                            val action = MessageListItemDataFileShareCancelUploadAction(cancelFileUpload, upload!!)
                            ButtonDescriptor(true, text, action, false)
                        }
                        hasDownload -> {
                            val text = getString(R.string.tCancel)
                            val action = MessageListItemDataFileShareCancelDownloadAction(cancelDownload, info!!)
                            ButtonDescriptor(true, text, action, false)
                        }
                        // Open is offered only when the local file exists, and the button stays
                        // visible after it is tapped.
                        fileInfo != null && fileInfo.exists -> {
                            val text = getString(R.string.tOpen)
                            val action = MessageListItemDataFileShareOpenFileAction(fileInfo)
                            ButtonDescriptor(true, text, action, true)
                        }
                        metadata != null -> {
                            val text = getString(R.string.tDownload)
                            val action = MessageListItemDataFileShareDownloadAction(download, metadata)
                            ButtonDescriptor(true, text, action, false)
                        }
                        else -> {
                            ButtonDescriptor(false, "", MessageListItemDataFileShareHiddenButtonAction, false)
                        }
                    }

                    val progressDescriptor = when {
                        isUploading -> {
                            // Only the InProgress stage carries a percent; a queued upload shows a
                            // determinate bar at 0.
                            ProgressDescriptor(true, false, (upload!!.stage as? FileUpload.Upload.Stage.InProgress)?.percent
                                    ?: 0)
                        }
                        hasDownload -> {
                            // A download has no percent here, so its bar is indeterminate.
                            ProgressDescriptor(true, true, 0)
                        }
                        else -> {
                            ProgressDescriptor(false, true, 0)
                        }
                    }

                    val errorDescriptor = when {
                        upload?.stage is FileUpload.Upload.Stage.FailedToUpload -> {
                            val text = getString(R.string.tFailedToSend1Reason2TapToTryAgain)
                            val reason = (upload.stage as FileUpload.Upload.Stage.FailedToUpload).reason
                            ErrorDescriptor(true, String.format(text, fileInfo?.name, reason), MessageListItemDataFileShareRetryFailedUploadAction(retryFileUpload))
                        }
                        // Status 20 with no upload object offers a retry of the lost upload.
                        conversationMessage.status == 20 && upload == null -> {
                            val text = getString(R.string.tFailedToSend1TapToTryAgain)
                            ErrorDescriptor(true, String.format(text, fileInfo?.name), MessageListItemDataFileShareRetryLostUploadAction(retryFileUpload))
                        }

                        conversationMessage.status in ImStatusData.OUTGOING_ERROR_STATE_LIST -> {
                            val text = getString(R.string.tNotSentErrorMessage)
                            ErrorDescriptor(true, text, MessageListItemDataFileShareResendAction(resendMessage))
                        }
                        // A failed download shows its reason through toString.
                        info != null && info.failed -> {
                            val text = getString(R.string.tDownloadFailedReason1)
                            ErrorDescriptor(true, String.format(text, info.reason.toString()), MessageListItemDataFileShareDownloadFailedAction)
                        }
                        else -> {
                            ErrorDescriptor(false, "", MessageListItemDataFileShareHiddenErrorAction)
                        }
                    }

                    return ViewModel(senderDescriptor,
                            imageDescriptor,
                            title,
                            fileSizeText,
                            progressDescriptor,
                            buttonDescriptor,
                            errorDescriptor)
                }
            }
        }

        /**
         * Reads the lazy conversationMessage and throws if it is null.
         */
        val adapterViewType: Int
            get() {
                return if (isOutgoingMessage(conversationMessage!!))
                    MESSAGE_TYPE_CP_FILE_SHARE_OUTGOING
                else
                    MESSAGE_TYPE_CP_FILE_SHARE_INCOMING
            }

        val vm: ViewModel

        constructor(senderName: String,
                    senderAvatar: Avatar,
                    getString: (id: Int) -> String,
                    resendMessage: (item: MessageListItemData) -> Unit,
                    conversationMessage: ConversationMessage,
                    metadata: FileUpload.Metadata?,
                    msg: Message,
                    cancelFileUpload: (upload: FileUpload.Upload) -> Unit,
                    retryFileUpload: (item: MessageListItemData) -> Unit,
                    upload: FileUpload.Upload?,
                    infos: Collection<FileDownloads.Info>,
                    cancelDownload: (info: FileDownloads.Info) -> Unit,
                    download: (contentUrl: String) -> Unit
        ) : super(msg) {
            // super(msg) has already run, so status and message are set before adapterViewType
            // reads the lazy conversationMessage.
            this.upload = upload
            this.metadata = metadata

            msgType = adapterViewType

            // The resend and retry callbacks are wrapped so that the caller's handlers receive
            // this item.
            vm = ViewModel.of(
                    senderName,
                    senderAvatar,
                    isOutgoingMessage(conversationMessage),
                    getString,
                    conversationMessage,
                    metadata,
                    upload,
                    { resendMessage(this) },
                    cancelFileUpload,
                    { retryFileUpload(this) },
                    infos,
                    cancelDownload,
                    download)
        }

        /**
         * Same as the Message constructor, but the sender name is empty and the avatar is
         * Avatar.None.
         */
        constructor(getString: (id: Int) -> String,
                    resendMessage: (item: MessageListItemData) -> Unit,
                    conversationMessage: ConversationMessage,
                    metadata: FileUpload.Metadata?,
                    msg: InstantMessageData,
                    cancelFileUpload: (upload: FileUpload.Upload) -> Unit,
                    retryFileUpload: (item: MessageListItemData) -> Unit,
                    upload: FileUpload.Upload?,
                    infos: Collection<FileDownloads.Info>,
                    cancelDownload: (info: FileDownloads.Info) -> Unit,
                    download: (contentUrl: String) -> Unit
        ) : super(msg) {
            this.upload = upload
            this.metadata = metadata

            msgType = adapterViewType

            vm = ViewModel.of(
                    "",
                    Avatar.None,
                    isOutgoingMessage(conversationMessage),
                    getString,
                    conversationMessage,
                    metadata,
                    upload,
                    { resendMessage(this) },
                    cancelFileUpload,
                    { retryFileUpload(this) },
                    infos,
                    cancelDownload,
                    download)
        }
    }

}

private const val TAG = "MessageListItemData"

/**
 * Opens a file with ACTION_VIEW. Content URIs keep a wildcard MIME type. File paths go through
 * FileProvider on API 24 and above, or Uri.fromFile below that, and take their MIME type from the
 * extension. A null info, an exception while building the URI, a null URI or a failed
 * startActivity each go to CrashInDebug and return without opening.
 */
internal fun open(
    activityContext: Context,
    info: FileInfo?
) {
    if (info == null) {
        CrashInDebug.with(TAG, "File info is null!")
        return
    }

    val (uri, mimeType) = try {
        when (info) {
            is FileInfo.ContentUri -> Pair(
                info.uri,
                "*/*"
            )
            is FileInfo.FilePath -> Pair(
                when {
                    Build.VERSION.SDK_INT >= 24 -> {
                        val authority = FileInfo.getFileProviderAuthority(activityContext)

                        FileProvider.getUriForFile(
                            activityContext,
                            authority,
                            info.file
                        )
                    }
                    else -> Uri.fromFile(info.file)
                },
                MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(info.file.extension) ?: "*/*"
            )
        }
    } catch (e: Exception) {
        CrashInDebug.with(TAG, e)
        return
    }

    if (uri == null) {
        CrashInDebug.with(TAG, "Uri is null!")
        return
    }

    Log.i(TAG, "Opening $uri")

    try {
        // The read grant lets the receiving app open the URI without its own permission.
        activityContext.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    } catch (e: Exception) {
        CrashInDebug.with(TAG, e)
    }
}
