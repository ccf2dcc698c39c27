/*
 * Extension helpers that read and change the transfer state packed into one Int message status.
 * The high byte (status and 0xFF00) gives the kind: 0x100 outgoing file, 0x200 outgoing image,
 * 0x300 incoming file, 0x400 incoming image. The low byte gives the step, and for incoming kinds
 * bit 0 is the read flag. The moveTo functions rewrite the step while keeping the kind. The
 * MessageListItemData predicates and getStatusText turn the masked step into which controls and
 * text the list shows, and getStatusDescription turns a raw status into a readable name.
 */
package com.lanvino.common.controller.im.storiodb.entities

import android.content.Context
import com.lanvino.common.R
import com.lanvino.common.controller.im.filetransfer.MessageInfo
import com.lanvino.common.uireusable.datatypes.MessageListItemData

/**
 * Keeps the kind and sets step 7, so an outgoing file 0x100 becomes 0x107 (263), the one outgoing
 * step that transferSuccessfullyFinished accepts. Only this transition sets fileTransferState to
 * 100; every other moveTo resets it to 0.
 */
fun InstantMessageData.moveToSentStatus() {
    status = statusPrefix or 0x07
    fileTransferState = 100
}

/**
 * Step 0x0A (10) is the step that isOutgoingFileNotExists matches and that getStatusText shows as
 * file-does-not-exist for outgoing items.
 */
fun InstantMessageData.moveToNotExists() {
    status = statusPrefix or 0x0A
    fileTransferState = 0
}

fun InstantMessageData.moveToFailToSend() {
    status = statusPrefix or 0x06
    fileTransferState = 0
}

/**
 * Copies bit 0 from the current status so the read flag survives. For example, 0x303 (receiving,
 * read) becomes 0x300 or 0x01 or 0x04 = 0x305 (773), and statusWithoutPrefix then reads it as step
 * 4, failed.
 */
fun InstantMessageData.moveToFailToReceive() {
    status = statusPrefix or (status and 0x01) or 0x04
    fileTransferState = 0
}

/**
 * Step 9 is shown as declined for outgoing items and counts as an error in isErrorTextVisible.
 */
fun InstantMessageData.moveToRemoteCancel() {
    status = statusPrefix or 0x09
    fileTransferState = 0
}

/**
 * Step 0x0B (11) is in the outgoing error set of isErrorTextVisible, but getStatusText maps it to
 * an empty string.
 */
fun InstantMessageData.moveToUnknownError() {
    status = statusPrefix or 0x0B
    fileTransferState = 0
}

/**
 * Looks up the full status with the prefix included, so 0x107 is looked up as 263.
 */
val InstantMessageData.statusDescription get() = getStatusDescription(status)

// The high byte of the status holds the transfer kind
val InstantMessageData.statusPrefix get() = status and 0xFF00

val InstantMessageData.isIncomingFT get() = intArrayOf(0x300, 0x400).contains(statusPrefix)

val InstantMessageData.isOutgoingImage get() = statusPrefix == 0x200

/**
 * True for any of the four transfer kinds, whether incoming or outgoing.
 */
val InstantMessageData.isTransfer get() = intArrayOf(0x300, 0x400, 0x100, 0x200).contains(statusPrefix)

/**
 * For incoming transfers this only sets bit 0, so 0x300 becomes 0x301 and the step is unchanged.
 * Among other statuses only 0x0A changes, to 0x0B, and everything else is left as is.
 */
fun InstantMessageData.markRead() {
    if (isIncomingFT) {
        status = status or 0x01
        return
    }
    when (status) {
        0x0A -> status = 0x0B
        else -> {}
    }
}

/**
 * Kotlin infix calls bind tighter than ==, so this reads as ((status and 0xff) and 0x01) == 0,
 * which is true while the read bit is clear.
 */
val InstantMessageData.isFileTransferUnread
    get() = isIncomingFT && status and 0xff and 0x01 == 0

val MessageListItemData.isFileTransferUnread get() = isIncomingFT && status and 0x01 == 0

val MessageListItemData.isTransfer get() = intArrayOf(0x300, 0x400, 0x100, 0x200).contains(statusPrefix)

val MessageListItemData.isIncomingFT get() = intArrayOf(0x300, 0x400).contains(statusPrefix)

val MessageListItemData.isOutgoingFT get() = intArrayOf(0x100, 0x200).contains(statusPrefix)

val MessageListItemData.isOutgoingFile get() = statusPrefix == 0x100

val MessageListItemData.isIncomingFile get() = statusPrefix == 0x300

val MessageListItemData.isOutgoingImage get() = statusPrefix == 0x200

val MessageListItemData.isIncomingImage get() = statusPrefix == 0x400

/**
 * Steps 6 and 16 are the two received steps (774/775 and 784/785 before masking).
 */
val MessageListItemData.isIncomingReceived get() = isIncomingFT && listOf(6, 16).contains(statusWithoutPrefix)

val MessageListItemData.isOutgoingFileNotExists get() = isOutgoingFT && listOf(10).contains(statusWithoutPrefix)

val MessageListItemData.statusPrefix get() = status and 0xFF00

// For incoming transfers bit 0 is the read flag, so it is masked out as well
val MessageListItemData.statusWithoutPrefix get() = status and (if (isIncomingFT) 0x00FE else 0x00FF)

val InstantMessageData.isImageTransfer get() = intArrayOf(0x400, 0x200).contains(statusPrefix)

val InstantMessageData.isFileTransfer get() = intArrayOf(0x300, 0x100).contains(statusPrefix)

/**
 * Cancel is offered while an incoming transfer is receiving (2), or while an outgoing one is
 * pending (0) or sending (1).
 */
val MessageListItemData.showCancelButton
    get() = (isIncomingFT && intArrayOf(2).contains(statusWithoutPrefix))
            || (isOutgoingFT && intArrayOf(0, 1).contains(statusWithoutPrefix))

/**
 * Steps 0 and 18 are the waiting-for-user-prompt steps. Masking bit 0 lets 0x301 match as well as
 * 0x300.
 */
val MessageListItemData.showAcceptDeclineButtons
    get() = isIncomingFT && listOf(0, 18).contains(statusWithoutPrefix)

/**
 * Progress cannot be measured yet before an incoming transfer is accepted or while an outgoing one
 * is pending. Once bytes are moving (incoming step 2, outgoing step 1), the horizontal bar below
 * is shown instead.
 */
val MessageListItemData.showIndeterminateProgressBar
    get() = (isIncomingFT && listOf(0, 18).contains(statusWithoutPrefix))
            || (isOutgoingFT && listOf(0).contains(statusWithoutPrefix))

val MessageListItemData.showHorizontalProgressBar
    get() = (isIncomingFT && listOf(2).contains(statusWithoutPrefix))
            || (isOutgoingFT && listOf(1).contains(statusWithoutPrefix))

val MessageListItemData.showProgressBar get() = showHorizontalProgressBar || showIndeterminateProgressBar

val MessageListItemData.transferSuccessfullyFinished
    get() = (isIncomingFT && listOf(
        16,
        6
    ).contains(statusWithoutPrefix))
            || (isOutgoingFT && statusWithoutPrefix == 7)

val MessageListItemData.isErrorTextVisible
    get() = (isIncomingFT && intArrayOf(
        4,
        8,
        8,
        10,
        12,
        14
    ).contains(statusWithoutPrefix))
            || (isOutgoingFT && intArrayOf(
        2,
        3,
        6,
        8,
        9,
        10,
        11
    ).contains(statusWithoutPrefix))

/**
 * Branches on direction first, because the same step means different things per direction. Steps
 * not listed, and non-transfer statuses, give an empty string. Step 10 passes an empty string as
 * the format argument.
 */
fun MessageListItemData.getStatusText(context: Context) =
    when {
        isIncomingFT -> {
            when (statusWithoutPrefix) {
                0, 18, 2 -> context.getString(
                    R.string.tWaitingStatus
                )

                4 -> context.getString(R.string.tTransferFailed)
                6 -> context.getString(R.string.tTransferComplete)
                8, 10, 12 -> context.getString(
                    R.string.tTransferDeclined
                )

                14 -> context.getString(R.string.tTransferFailed)
                16 -> context.getString(R.string.tTransferComplete)
                else -> ""
            }
        }

        isOutgoingFT -> {
            when (statusWithoutPrefix) {
                0, 1 -> context.getString(R.string.tWaitingStatus)
                2, 3, 6 -> context.getString(
                    R.string.tTransferFailed
                )

                7 -> context.getString(R.string.tTransferComplete)
                8, 9 -> context.getString(
                    R.string.tTransferDeclined
                )

                10 -> context.getString(R.string.tFileDoesNotExist, "")
                else -> ""
            }
        }

        else -> ""
    }

val InstantMessageData.isWaitingForUserPrompt
    get() = isIncomingFT && listOf(
        0,
        18
    ).contains(statusWithoutPrefix)

/**
 * Same masking as for MessageListItemData: incoming statuses drop the read bit, so 0x305 gives 4.
 */
val InstantMessageData.statusWithoutPrefix get() = status and (if (isIncomingFT) 0x00FE else 0x00FF)

/**
 * statusWithoutPrefix == 1 can never hold for an incoming status, because its bit 0 is masked
 * away.
 */
val InstantMessageData.isInProgress get() = isOutgoingTransferSending || isIncomingReceiving

val InstantMessageData.isOutgoingTransferSending get() = statusWithoutPrefix == 1

val InstantMessageData.isIncomingReceiving get() = statusWithoutPrefix == 2

val InstantMessageData.isIncomingReceived get() = isIncomingFT && (statusWithoutPrefix == 6 || statusWithoutPrefix == 16)

val MessageInfo.statusDescription get() = getStatusDescription(status.intValue)

/**
 * Matches the raw status, not the masked step. The decimal cases are prefix plus step: 256 =
 * 0x100, 768 = 0x300, 1040 = 0x410. Incoming values come in unread/read pairs that differ only in
 * bit 0, and any value not listed gives "UNKNOWN_STATUS".
 */
private fun getStatusDescription(status: Int): String {
    return when (status) {
        0x14 -> "LOCAL"
        1 -> "OUTGOING_PENDING"
        2 -> "OUTGOING_SENT"
        3 -> "OUTGOING_SENDING_FAILED"
        4 -> "OUTGOING_DELIVERED"
        5 -> "OUTGOING_NOT_DELIVERED"
        6 -> "OUTGOING_SEEN"
        10 -> "INCOMING_UNREAD"
        11 -> "INCOMING_READ"
        12 -> "INCOMING_COLLAB_UNREAD"

        256 -> "OUTGOING_FT_PENDING"
        257 -> "OUTGOING_FT_SENDING"
        258 -> "OUTGOING_FT_FAIL_TO_SEND_ONCE"
        259 -> "OUTGOING_FT_FAIL_TO_SEND_TWICE"
        262 -> "OUTGOING_FT_FAIL_TO_SEND"
        263 -> "OUTGOING_FT_SENT"
        264 -> "OUTGOING_FT_LOCAL_CANCEL"
        265 -> "OUTGOING_FT_REMOTE_CANCEL"
        266 -> "OUTGOING_FT_NOT_EXISTS"
        267 -> "OUTGOING_FT_UNKNOWN_ERROR"

        512 -> "OUTGOING_IMAGE_TRANSFER_PENDING"
        513 -> "OUTGOING_IMAGE_TRANSFER_SENDING"
        514 -> "OUTGOING_IMAGE_TRANSFER_FAIL_TO_SENT_ONCE"
        515 -> "OUTGOING_IMAGE_TRANSFER_FAIL_TO_SENT_TWICE"
        518 -> "OUTGOING_IMAGE_TRANSFER_FAIL_TO_SEND"
        519 -> "OUTGOING_IMAGE_TRANSFER_SENT"
        520 -> "OUTGOING_IMAGE_TRANSFER_LOCAL_CANCEL"
        521 -> "OUTGOING_IMAGE_TRANSFER_REMOTE_CANCEL"
        522 -> "OUTGOING_IMAGE_TRANSFER_NOT_EXISTS"
        523 -> "OUTGOING_IMAGE_TRANSFER_UNKNOWN_ERROR"

        768 -> "INCOMING_FT_WAITING_FOR_USER_PROMPT_UNREAD"
        769 -> "INCOMING_FT_WAITING_FOR_USER_PROMPT_READ"
        770 -> "INCOMING_FT_RECEIVING_UNREAD"
        771 -> "INCOMING_FT_RECEIVING_READ"
        772 -> "INCOMING_FT_FAILED_TO_RECEIVE_UNREAD"
        773 -> "INCOMING_FT_FAILED_TO_RECEIVE_READ"
        774 -> "INCOMING_FT_RECEIVED_UNREAD"
        775 -> "INCOMING_FT_RECEIVED_READ"
        777 -> "INCOMING_FT_REJECTED_READ"
        778 -> "INCOMING_FT_LOCAL_CANCEL_UNREAD"
        779 -> "INCOMING_FT_LOCAL_CANCEL_READ"
        780 -> "INCOMING_FT_REMOTE_CANCEL_UNREAD"
        781 -> "INCOMING_FT_REMOTE_CANCEL_READ"
        782 -> "INCOMING_FT_UNKNOWN_ERROR_UNREAD"
        783 -> "INCOMING_FT_UNKNOWN_ERROR_READ"
        784 -> "INCOMING_FT_RECEIVED_CHECKED_UNREAD"
        785 -> "INCOMING_FT_RECEIVED_CHECKED_READ"
        786 -> "INCOMING_FT_WAITING_FOR_USER_PROMPT_SHOW_INFO_UNREAD"
        787 -> "INCOMING_FT_WAITING_FOR_USER_PROMPT_SHOW_INFO_READ"

        1040 -> "INCOMING_IMAGE_TRANSFER_RECEIVED_UNREAD"
        1041 -> "INCOMING_IMAGE_TRANSFER_RECEIVED_READ"
        else -> "UNKNOWN_STATUS"
    }
}
