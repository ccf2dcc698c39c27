/*
 * Packs a message's transfer prefix, state flag and read marker into one int and unpacks it again.
 * intValue builds the int, and fromStatusId reverses it, returning an InvalidMessageStatus when
 * the prefix or flag can't be matched. The fields are mutable, and moveToProgress changes the flag
 * in place, so a later intValue reflects the new state.
 */
package com.lanvino.common.controller.im.storiodb.entities

/**
 * Message status stored as a single int: the prefix id plus the flag id,
 * plus 1 when an incoming file transfer has been read.
 */
open class MessageStatus(
        var prefix: MessagePrefix = MessagePrefix.NOT_FILE_TRANSFER,
        var flag: MessageFlag,
        var read: Boolean = true
) {
    val intValue: Int get() {
        val mPrefix = prefix.prefixId
        val mFlag = flag.flagId
        // Only incoming transfers add the read 1. fromStatusId strips it with its 0xfe mask and
        // reads it back from bit 0.
        val mRead = if (read && isIncomingFT()) 1 else 0
        return mPrefix + mFlag + mRead
    }

    fun isInProgress(): Boolean {
        return flag == MessageFlag.INCOMING_FT_RECEIVING || flag == MessageFlag.OUT_FT_SENDING
    }

    fun isWaitingForUserPrompt(): Boolean {
        return flag == MessageFlag.INCOMING_FT_WAITING_FOR_USER_PROMPT_SHOW_INFO || flag == MessageFlag.INCOMING_FT_WAITING_FOR_USER_PROMPT
    }

    fun isOutgoingPending(): Boolean {
        return flag == MessageFlag.OUT_FT_PENDING
    }

    fun isIncomingFT(): Boolean {
        return prefix == MessagePrefix.INCOMING_IMAGE_TRANSFER || prefix == MessagePrefix.INCOMING_FILE_TRANSFER
    }

    fun isOutgoingFT(): Boolean {
        return prefix == MessagePrefix.OUTGOING_IMAGE_TRANSFER || prefix == MessagePrefix.OUTGOING_FILE_TRANSFER
    }

    fun isRejected(): Boolean {
        return flag == MessageFlag.INCOMING_FT_REJECTED
    }

    /**
     * Leaves the flag unchanged when the prefix is neither an incoming nor an outgoing transfer.
     */
    fun moveToProgress() {
        if (isIncomingFT())
            flag = MessageFlag.INCOMING_FT_RECEIVING
        else if (isOutgoingFT())
            flag = MessageFlag.OUT_FT_SENDING
    }

    companion object {
        // The high byte selects the prefix; for incoming transfers bit 0 of the low byte holds the read state.
        fun fromStatusId(id: Int): MessageStatus {
            // If no prefix matches the high byte, the whole block is skipped and the result is
            // InvalidMessageStatus.
            val prefix = MessagePrefix.values().firstOrNull { it.prefixId == (id and 0xFF00) }
            prefix?.let {
                val isNet254 = prefix == MessagePrefix.INCOMING_FILE_TRANSFER || prefix == MessagePrefix.INCOMING_IMAGE_TRANSFER
                // Incoming ids clear bit 0 before the flag lookup, so low bytes 0x07 and 0x06 both
                // match flag id 0x06.
                val mask = if (isNet254) 0x00fe else 0x00ff
                val flag = when {
                    prefix == MessagePrefix.NOT_FILE_TRANSFER -> {
                        // For non-transfer ids, 10 and 12 decode as unread and every other id
                        // decodes as read.
                        val read = (id != 10 && id != 12)
                        when (id) {
                            10 -> MessageFlag.INCOMING to read
                            11 -> MessageFlag.INCOMING to read
                            12 -> MessageFlag.INCOMING to false
                            else -> {
                                // Any other id must equal a flag id exactly. No match gives a null
                                // flag and so an invalid status.
                                val mFlag = MessageFlag.values().firstOrNull { it.flagId == id }
                                mFlag to read
                            }
                        }
                    }
                    prefix == MessagePrefix.INCOMING_FILE_TRANSFER || prefix == MessagePrefix.INCOMING_IMAGE_TRANSFER -> {
                        // The matched flag must also be an incoming one, and bit 0 of the id gives
                        // the read state.
                        MessageFlag.values().firstOrNull { it.flagId == (id and mask) && it.isIncoming() } to ((id and 0x01) != 0)
                    }
                    prefix == MessagePrefix.OUTGOING_FILE_TRANSFER || prefix == MessagePrefix.OUTGOING_IMAGE_TRANSFER -> {
                        // Outgoing transfers need a non-incoming flag and always decode as read.
                        MessageFlag.values().firstOrNull { it.flagId == (id and mask) && !it.isIncoming() } to true
                    }
                    else -> null to true
                }
                // A null flag from any branch, including any other prefix, falls through to the
                // invalid status.
                flag.first?.let {
                    return MessageStatus(prefix = prefix, flag = it, read = flag.second)
                }
            }
            return InvalidMessageStatus()
        }
    }
}
