/*
 * Defines the integer status codes stored with each message and used by InstantMessageData's
 * predicates and query arrays. Plain text messages use small values: incoming 10 and 11, local 20,
 * outgoing 1 to 6. File and image transfers combine a prefix in bits 8 to 10 with a low-byte flag,
 * and for incoming transfers bit 0 of the flag marks the read state. The two lists at the end
 * group the plain outgoing codes and the outgoing error codes.
 */
package com.lanvino.common.controller.im.storiodb.entities;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps track of the conversation state for SIP, SMS, XMPP messages, used in conversation.
 */
public class ImStatusData{

    /**
     * In XMPP/SMS, this refers to whether the device has seen this message or not
     * In SIP, it determines whether the user has viewed the incoming FT, so the message
     * will remain unread until it is seen.
    */
    public static final int INCOMING_UNREAD = 10;

    /**
     * In XMPP/SMS, this refers to whether the device has seen this message or not
     * In SIP, it determines whether the user has viewed this incoming message
     */
    public static final int INCOMING_READ = 11;

    public static final int INCOMING_COLLAB_UNREAD = 12;

    /**
     * Incoming transfer flags are even numbers so bit 0 stays free for the read bit; UNREAD and
     * WAITING_FOR_USER_PROMPT are both 0, so OR-ing either of them adds nothing.
     */
    public static final int INCOMING_FLAG_UNREAD = 0;
    public static final int INCOMING_FLAG_WAITING_FOR_USER_PROMPT = 0;
    public static final int INCOMING_FLAG_RECEIVING = 2;
    public static final int INCOMING_FLAG_READ = 1;
    public static final int INCOMING_FLAG_RECEIVED = 6;
    public static final int INCOMING_FLAG_FAILED_TO_RECEIVE = 4;
    public static final int INCOMING_FLAG_REJECTED = 8;
    public static final int INCOMING_FLAG_LOCAL_CANCEL = 10;
    public static final int INCOMING_FLAG_REMOTE_CANCEL = 12;
    public static final int INCOMING_FLAG_UNKNOWN_ERROR = 14;
    public static final int INCOMING_FLAG_RECEIVED_CHECKED = 16;

    /**
     * Binary 0x300, i.e. 768, sits above every incoming flag (at most 19), so prefix and flag
     * never overlap; e.g. INCOMING_FT_RECEIVED_READ is 768 | 6 | 1 = 775 and its UNREAD form is
     * 774.
     */
    public static final int INCOMING_FT_PREFIX = 0b0000_0011_0000_0000;


    /* WAITING_FOR_USER_PROMPT = 0 */
    public static final int INCOMING_FT_WAITING_FOR_USER_PROMPT_UNREAD = INCOMING_FLAG_WAITING_FOR_USER_PROMPT | INCOMING_FLAG_UNREAD | INCOMING_FT_PREFIX;
    public static final int INCOMING_FT_WAITING_FOR_USER_PROMPT_READ = INCOMING_FLAG_WAITING_FOR_USER_PROMPT | INCOMING_FLAG_READ | INCOMING_FT_PREFIX;

    /* RECEIVING = 2 */
    public static final int INCOMING_FT_RECEIVING_UNREAD =  INCOMING_FLAG_RECEIVING | INCOMING_FLAG_UNREAD | INCOMING_FT_PREFIX;
    public static final int INCOMING_FT_RECEIVING_READ =    INCOMING_FLAG_RECEIVING | INCOMING_FLAG_READ | INCOMING_FT_PREFIX;

    /* FAILED_TO_RECEIVE = 4 */
    public static final int INCOMING_FT_FAILED_TO_RECEIVE_UNREAD =  INCOMING_FLAG_FAILED_TO_RECEIVE | INCOMING_FLAG_UNREAD | INCOMING_FT_PREFIX;
    public static final int INCOMING_FT_FAILED_TO_RECEIVE_READ =    INCOMING_FLAG_FAILED_TO_RECEIVE | INCOMING_FLAG_READ | INCOMING_FT_PREFIX;

    /* RECEIVED = 6 */
    public static final int INCOMING_FT_RECEIVED_UNREAD =   INCOMING_FLAG_RECEIVED | INCOMING_FLAG_UNREAD | INCOMING_FT_PREFIX;
    public static final int INCOMING_FT_RECEIVED_READ =     INCOMING_FLAG_RECEIVED | INCOMING_FLAG_READ | INCOMING_FT_PREFIX;

    /* REJECTED = 8 */
    public static final int INCOMING_FT_REJECTED_UNREAD =   INCOMING_FLAG_REJECTED | INCOMING_FLAG_UNREAD | INCOMING_FT_PREFIX;
    public static final int INCOMING_FT_REJECTED_READ =     INCOMING_FLAG_REJECTED | INCOMING_FLAG_READ | INCOMING_FT_PREFIX;

    /* LOCAL_CANCEL = 10 */
    public static final int INCOMING_FT_LOCAL_CANCEL_UNREAD =   INCOMING_FLAG_LOCAL_CANCEL | INCOMING_FLAG_UNREAD | INCOMING_FT_PREFIX;
    /**
     * LOCAL_CANCEL (10, binary 1010) with the read bit gives 768 | 11 = 779, so each read form
     * here is its unread form plus one.
     */
    public static final int INCOMING_FT_LOCAL_CANCEL_READ =     INCOMING_FLAG_LOCAL_CANCEL | INCOMING_FLAG_READ | INCOMING_FT_PREFIX;

    /* REMOTE_CANCEL = 12 */
    public static final int INCOMING_FT_REMOTE_CANCEL_UNREAD =   INCOMING_FLAG_REMOTE_CANCEL | INCOMING_FLAG_UNREAD | INCOMING_FT_PREFIX;
    public static final int INCOMING_FT_REMOTE_CANCEL_READ =     INCOMING_FLAG_REMOTE_CANCEL | INCOMING_FLAG_READ | INCOMING_FT_PREFIX;

    /* UNKNOWN_ERROR = 14 */
    public static final int INCOMING_FT_UNKNOWN_ERROR_UNREAD =   INCOMING_FLAG_UNKNOWN_ERROR | INCOMING_FLAG_UNREAD | INCOMING_FT_PREFIX;
    public static final int INCOMING_FT_UNKNOWN_ERROR_READ =     INCOMING_FLAG_UNKNOWN_ERROR | INCOMING_FLAG_READ | INCOMING_FT_PREFIX;

    /* RECEIVED_CHECKED  = 16 */
    public static final int INCOMING_FT_RECEIVED_CHECKED_UNREAD =   INCOMING_FLAG_RECEIVED_CHECKED | INCOMING_FLAG_UNREAD | INCOMING_FT_PREFIX;
    public static final int INCOMING_FT_RECEIVED_CHECKED_READ =     INCOMING_FLAG_RECEIVED_CHECKED | INCOMING_FLAG_READ | INCOMING_FT_PREFIX;

    /**
     * Value 1024, bit 10; the image constants reuse the RECEIVED_CHECKED flag (16), giving 1040
     * unread and 1041 read.
     */
    public static final int INCOMING_IMAGE_TRANSFER_PREFIX = 0b00000100_00000000;

    /* INCOMING_IMAGE_TRANSFER_RECEIVED = 16 */
    public static final int INCOMING_IMAGE_TRANSFER_RECEIVED_UNREAD =   INCOMING_FLAG_RECEIVED_CHECKED | INCOMING_FLAG_UNREAD | INCOMING_IMAGE_TRANSFER_PREFIX;
    public static final int INCOMING_IMAGE_TRANSFER_RECEIVED_READ =     INCOMING_FLAG_RECEIVED_CHECKED | INCOMING_FLAG_READ | INCOMING_IMAGE_TRANSFER_PREFIX;



    /**
     * Outgoing transfer flags are plain sequential codes with no read bit; each OUTGOING_FT_ and
     * OUTGOING_IMAGE_TRANSFER_ constant below is its prefix plus one of these.
     */
    public static final int OUTGOING_FLAG_PENDING = 0;
    public static final int OUTGOING_FLAG_SENDING = 1;
    public static final int OUTGOING_FLAG_FAIL_TO_SEND_RETRIED = 2;
    public static final int OUTGOING_FLAG_FAIL_TO_SEND_TWICE = 3;
    public static final int OUTGOING_FLAG_SENT = 7;
    public static final int OUTGOING_FLAG_LOCAL_CANCEL = 8;
    public static final int OUTGOING_FLAG_REMOTE_CANCEL = 9;
    public static final int OUTGOING_FLAG_NOT_EXISTS = 10;
    public static final int OUTGOING_FLAG_UNKNOWN_ERROR = 11;
    public static final int OUTGOING_FLAG_FAIL_TO_SEND = 6;

    /**
     * Value 256, bit 8; the incoming transfer prefix 768 also has this bit set, so these codes are
     * distinct only as whole values, not by testing this bit alone.
     */
    public static final int OUTGOING_FT_PREFIX = 0b00000001_00000000;

    /**
     * Written as literals rather than derived from the flags: each equals 256 plus the matching
     * OUTGOING_FLAG_, e.g. OUTGOING_FT_SENT is 256 + 7 = 263, and FAIL_TO_SEND_ONCE matches
     * OUTGOING_FLAG_FAIL_TO_SEND_RETRIED (2). Changing a flag does not update these.
     */
    public static final int OUTGOING_FT_PENDING = 0b00000001_00000000;
    public static final int OUTGOING_FT_SENDING = 0b00000001_00000001;
    public static final int OUTGOING_FT_FAIL_TO_SEND_ONCE = 0b00000001_00000010;
    public static final int OUTGOING_FT_FAIL_TO_SEND_TWICE = 0b00000001_00000011;
    public static final int OUTGOING_FT_SENT = 0b00000001_00000111;
    public static final int OUTGOING_FT_LOCAL_CANCEL= 0b00000001_00001000;
    public static final int OUTGOING_FT_REMOTE_CANCEL = 0b00000001_00001001;
    public static final int OUTGOING_FT_NOT_EXISTS = 0b00000001_00001010;
    public static final int OUTGOING_FT_UNKNOWN_ERROR = 0b00000001_00001011;
    public static final int OUTGOING_FT_FAIL_TO_SEND = 0b00000001_00000110;

    /**
     * Value 512, bit 9; the image constants follow the same low-byte codes, e.g.
     * OUTGOING_IMAGE_TRANSFER_SENT is 512 + 7 = 519.
     */
    public static final int OUTGOING_IMAGE_TRANSFER_PREFIX = 0b00000010_00000000;

    public static final int OUTGOING_IMAGE_TRANSFER_PENDING = 0b00000010_00000000;
    public static final int OUTGOING_IMAGE_TRANSFER_SENDING = 0b00000010_00000001;
    public static final int OUTGOING_IMAGE_TRANSFER_FAIL_TO_SENT_ONCE = 0b00000010_00000010;
    public static final int OUTGOING_IMAGE_TRANSFER_FAIL_TO_SENT_TWICE = 0b00000010_00000011;
    public static final int OUTGOING_IMAGE_TRANSFER_FAIL_TO_SEND = 0b00000010_00000110;
    public static final int OUTGOING_IMAGE_TRANSFER_SENT = 0b00000010_00000111;
    public static final int OUTGOING_IMAGE_TRANSFER_LOCAL_CANCEL = 0b00000010_00001000;
    public static final int OUTGOING_IMAGE_TRANSFER_REMOTE_CANCEL = 0b00000010_00001001;
    public static final int OUTGOING_IMAGE_TRANSFER_NOT_EXISTS = 0b00000010_00001010;
    public static final int OUTGOING_IMAGE_TRANSFER_UNKNOWN_ERROR = 0b00000010_00001011;

    /**
     * State for local-only messages.
     */
    public static final int LOCAL = 20;

    /**
     * 18 and 19 are OR-ed in directly instead of through flag constants, giving 768 | 18 = 786
     * unread and 768 | 19 = 787 read; the constant after these names the 18.
     */
    public static final int INCOMING_FT_WAITING_FOR_USER_PROMPT_SHOW_INFO_UNREAD = INCOMING_FLAG_WAITING_FOR_USER_PROMPT | 18 | INCOMING_FT_PREFIX;
    public static final int INCOMING_FT_WAITING_FOR_USER_PROMPT_SHOW_INFO_READ = INCOMING_FLAG_WAITING_FOR_USER_PROMPT | 19 | INCOMING_FT_PREFIX;
    public static final int INCOMING_FLAG_WAITING_FOR_USER_PROMPT_SHOW_INFO = 18;

    /**
     * Plain outgoing message codes 1 to 6 share no bits with any prefix, and
     * InstantMessageData.isOutgoing tests exactly these six.
     */
    public static final int OUTGOING_PENDING = 1;
    public static final int OUTGOING_SENT = 2;
    public static final int OUTGOING_SENDING_FAILED = 3;
    public static final int OUTGOING_DELIVERED = 4;
    public static final int OUTGOING_NOT_DELIVERED = 5;
    public static final int OUTGOING_SEEN = 6;

    /**
     * Built with Arrays.asList, so both lists are fixed-size and add or remove throws
     * UnsupportedOperationException; the error list is the subset SENDING_FAILED (3) and
     * NOT_DELIVERED (5).
     */
    public static final List<Integer> OUTGOING_STATE_LIST = Arrays.asList(OUTGOING_PENDING, OUTGOING_SENT, OUTGOING_SENDING_FAILED, OUTGOING_DELIVERED, OUTGOING_NOT_DELIVERED, OUTGOING_SEEN);
    public static final List<Integer> OUTGOING_ERROR_STATE_LIST = Arrays.asList(OUTGOING_SENDING_FAILED, OUTGOING_NOT_DELIVERED);
}
