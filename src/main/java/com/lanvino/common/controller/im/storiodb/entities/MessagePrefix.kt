/*
 * Names the high-byte transfer kinds of a message status. Each kind carries the ImStatusData
 * prefix number that is stored for it.
 */
package com.lanvino.common.controller.im.storiodb.entities

/**
 * High byte of a message status: the transfer kind (see the *_PREFIX values of ImStatusData).
 */
enum class MessagePrefix(val prefixId: Int) {
    /**
     * Zero stands for a plain message, one with no transfer prefix in the high byte.
     */
    NOT_FILE_TRANSFER(0),
    OUTGOING_FILE_TRANSFER(ImStatusData.OUTGOING_FT_PREFIX),
    OUTGOING_IMAGE_TRANSFER(ImStatusData.OUTGOING_IMAGE_TRANSFER_PREFIX),
    INCOMING_FILE_TRANSFER(ImStatusData.INCOMING_FT_PREFIX),
    INCOMING_IMAGE_TRANSFER(ImStatusData.INCOMING_IMAGE_TRANSFER_PREFIX),

    // Matches no stored high byte, so fromStatusId never decodes to it
    INVALID_PREFIX(-1)
}
