/*
 * Names each low-byte status number of ImStatusData with a direction, and adds a setter-style
 * extension on MessageStatus. Declaration order matters, because lookup keeps the first constant
 * whose id and direction both match. Moving a plain state above the transfer block would change
 * what a shared number decodes to. The direction is what lets an incoming and an outgoing constant
 * be told apart during that lookup.
 */
package com.lanvino.common.controller.im.storiodb.entities

/**
 * Low byte of a message status (see the *_FLAG values of ImStatusData). Transfer flags come first:
 * MessageStatus.fromStatusId takes the first flag whose id and direction match, and the plain
 * message states reuse some of the transfer numbers.
 */
enum class MessageFlag(val flagId: Int, private val incoming: Boolean) {
    /**
     * Outgoing transfer states. Reordering this block, or moving it, changes which constant a
     * reused id decodes to.
     */
    OUT_FT_PENDING(ImStatusData.OUTGOING_FLAG_PENDING, false),
    OUT_FT_SENDING(ImStatusData.OUTGOING_FLAG_SENDING, false),
    OUT_FT_FAIL_TO_SEND_RETRIED(ImStatusData.OUTGOING_FLAG_FAIL_TO_SEND_RETRIED, false),
    OUT_FT_FAIL_TO_SEND_TWICE(ImStatusData.OUTGOING_FLAG_FAIL_TO_SEND_TWICE, false),
    OUT_FT_FAIL_TO_SEND(ImStatusData.OUTGOING_FLAG_FAIL_TO_SEND, false),
    OUT_FT_SENT(ImStatusData.OUTGOING_FLAG_SENT, false),
    OUT_FT_LOCAL_CANCEL(ImStatusData.OUTGOING_FLAG_LOCAL_CANCEL, false),
    OUT_FT_REMOTE_CANCEL(ImStatusData.OUTGOING_FLAG_REMOTE_CANCEL, false),
    OUT_FT_NOT_EXISTS(ImStatusData.OUTGOING_FLAG_NOT_EXISTS, false),
    OUT_FT_UNKNOWN_ERROR(ImStatusData.OUTGOING_FLAG_UNKNOWN_ERROR, false),

    /**
     * Incoming transfer states. They carry incoming = true, so they only match statuses whose
     * direction is incoming.
     */
    INCOMING_FT_WAITING_FOR_USER_PROMPT(ImStatusData.INCOMING_FLAG_WAITING_FOR_USER_PROMPT, true),
    INCOMING_FT_RECEIVING(ImStatusData.INCOMING_FLAG_RECEIVING, true),
    INCOMING_FT_FAILED_TO_RECEIVE(ImStatusData.INCOMING_FLAG_FAILED_TO_RECEIVE, true),
    INCOMING_FT_RECEIVED(ImStatusData.INCOMING_FLAG_RECEIVED, true),
    INCOMING_FT_REJECTED(ImStatusData.INCOMING_FLAG_REJECTED, true),
    INCOMING_FT_LOCAL_CANCEL(ImStatusData.INCOMING_FLAG_LOCAL_CANCEL, true),
    INCOMING_FT_REMOTE_CANCEL(ImStatusData.INCOMING_FLAG_REMOTE_CANCEL, true),
    INCOMING_FT_UNKNOWN_ERROR(ImStatusData.INCOMING_FLAG_UNKNOWN_ERROR, true),
    INCOMING_FT_RECEIVED_CHECKED(ImStatusData.INCOMING_FLAG_RECEIVED_CHECKED, true),
    INCOMING_FT_WAITING_FOR_USER_PROMPT_SHOW_INFO(ImStatusData.INCOMING_FLAG_WAITING_FOR_USER_PROMPT_SHOW_INFO, true),

    /**
     * Plain message states. A status whose low byte equals one of the transfer numbers above
     * decodes to that transfer constant, since the earlier match wins.
     */
    OUT_PENDING(ImStatusData.OUTGOING_PENDING, false),
    OUT_SENT(ImStatusData.OUTGOING_SENT, false),
    OUT_SENDING_FAILED(ImStatusData.OUTGOING_SENDING_FAILED, false),
    OUT_DELIVERED(ImStatusData.OUTGOING_DELIVERED, false),
    OUT_NOT_DELIVERED(ImStatusData.OUTGOING_NOT_DELIVERED, false),
    OUT_SEEN(ImStatusData.OUTGOING_SEEN, false),
    INCOMING(ImStatusData.INCOMING_UNREAD, true),
    /**
     * LOCAL is marked as not incoming, so a lookup for an incoming status never returns it.
     */
    LOCAL(ImStatusData.LOCAL, false);

    /**
     * Exposes the direction set per constant, which the lookup compares with the status's own
     * direction.
     */
    fun isIncoming(): Boolean = incoming
}

/**
 * The setter form FileTransferApi calls on a message status.
 */
fun MessageStatus.setFlag(flag: MessageFlag) {
    // Assigns the property directly, with no check of the flag against anything else in the
    // status.
    this.flag = flag
}
