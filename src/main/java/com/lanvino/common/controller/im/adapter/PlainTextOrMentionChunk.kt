/*
 * Represents a piece of message text as a chunk that is either plain text or one of three kinds of
 * mention.
 */
package com.lanvino.common.controller.im.adapter

import com.lanvino.common.controller.contacts.buddy.XmppBuddy

sealed class PlainTextOrMentionChunk(open val text: String) {
    data class PlainText(override val text: String) : PlainTextOrMentionChunk(text)
    /**
     * Besides text, a buddy mention keeps originalText and the buddy it refers to.
     */
    data class BuddyNotSelfMention(override val text: String, val originalText: String, val buddy: XmppBuddy) : PlainTextOrMentionChunk(text)
    data class SelfMention(override val text: String, val originalText: String, val self: XmppBuddy) : PlainTextOrMentionChunk(text)
    /**
     * Carries text only, with no buddy attached.
     */
    data class HardcodedMention(override val text: String) : PlainTextOrMentionChunk(text)
}
