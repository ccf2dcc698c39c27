/*
 * Turns a chat-room message into styled, clickable text for the list adapter. processMentions
 * drives the flow: it finds mentions, splitMessageToChunks cuts the text into plain and mention
 * chunks, and filterKnownMentionsAndExpandUsernamesToDisplayNames classifies each mention chunk as
 * well-known, another buddy, the local user, or plain text, swapping in display names. Each chunk
 * is then appended to a SpannableStringBuilder, with MentionsSpanner spans and, for buddy and self
 * mentions, a click span that calls back with the matched XmppBuddy. Buddies are read from
 * xmppBuddies on each call, so no state is kept between messages.
 */
package com.lanvino.common.controller.im.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.chatroom.Mention
import com.lanvino.common.controller.im.chatroom.MentionsFinder
import com.lanvino.common.controller.im.chatroom.MentionsSpanner
import com.lanvino.common.controller.im.chatroom.WellKnowMention
import com.lanvino.common.util.SipAddressUtils

/**
 * Holds no state of its own beyond the buddy source.
 */
class ImListAdapterMentionsHelper(private val xmppBuddies: XmppBuddies) {

    fun splitMessageToChunks(messageText: String, mentions: List<Mention>): ChunkedString<Mention?> {
        // Sorting lets one forward pass emit the gaps between mentions in text order, whatever
        // order the finder returned.
        val mentions = mentions.sortedBy { it.start }
        val chunks = mutableListOf<ChunkedString.Chunk<Mention?>>()
        var lastMentionEnd = 0
        for (mention in mentions) {
            // Skips the empty plain chunk when a mention starts the text or directly follows
            // another.
            if (lastMentionEnd < mention.start) {
                val substr = messageText.substring(lastMentionEnd, mention.start)
                chunks.add(ChunkedString.Chunk(substr, null))
            }
            // Throws if start + length runs past messageText, so mentions must lie inside the same
            // text.
            val mentionStr = messageText.substring(mention.start, mention.start + mention.length)
            chunks.add(ChunkedString.Chunk(mentionStr, mention))
            lastMentionEnd = mention.start + mention.length
        }
        // Trailing text after the last mention; with no mentions, the whole message becomes one
        // plain chunk.
        if (lastMentionEnd < messageText.length) {
            val substr = messageText.substring(lastMentionEnd, messageText.length)
            chunks.add(ChunkedString.Chunk(substr, null))
        }
        return ChunkedString(chunks)
    }

    /**
     * isIncoming false disables self matching, so in outgoing messages a mention of the local user
     * is not treated as a self mention.
     */
    fun filterKnownMentionsAndExpandUsernamesToDisplayNames(
        chunkedString: ChunkedString<Mention?>,
        isIncoming: Boolean = true
    ): List<PlainTextOrMentionChunk> {
        // Case-insensitive match of the whole chunk text, including its '@', against each
        // WellKnowMention atText.
        val isWellKnown: (String) -> Boolean = { mentionText ->
            WellKnowMention.values().map { it.atText!!.toLowerCase() }.contains(mentionText.toLowerCase())
        }
        val findBuddy: (String) -> XmppBuddy? = { mentionText ->
            val mentionText = mentionText.trimStart('@')
            xmppBuddies.getAllBuddies().find {
                mentionText.equals(SipAddressUtils.getUser(it.key.jid.rawValue), ignoreCase = true)
            }
        }
        // Same match as findBuddy, but over the local user's own entries.
        val findSelf: (String) -> XmppBuddy? = { mentionText ->
            val mentionText = mentionText.trimStart('@')
            xmppBuddies.getSelfInfos().find {
                mentionText.equals(SipAddressUtils.getUser(it.key.jid.rawValue), ignoreCase = true)
            }
        }

        return chunkedString.map { chunk ->
            when {
                chunk.tag == null -> PlainTextOrMentionChunk.PlainText(chunk.text)
                // Order matters: a well-known mention wins over a buddy of the same name, and
                // another buddy wins over the local user.
                isWellKnown(chunk.text) -> PlainTextOrMentionChunk.HardcodedMention(chunk.text)
                else -> {
                    val buddy = findBuddy(chunk.text)
                    if (buddy != null) {
                        // A blank display name falls back to the raw mention text, so the chunk
                        // never shows as just "@".
                        val displayText = if (buddy.formattedNames.nameForDisplay.isNotBlank()) {
                            "@" + buddy.formattedNames.nameForDisplay
                        } else {
                            chunk.text
                        }
                        PlainTextOrMentionChunk.BuddyNotSelfMention(
                            text = displayText,
                            originalText = chunk.text,
                            buddy = buddy
                        )
                    } else {
                        val self = if (isIncoming) {
                            findSelf(chunk.text)
                        } else {
                            null
                        }
                        if (self != null) {
                            val displayText = if (self.formattedNames.nameForDisplay.isNotBlank()) {
                                "@" + self.formattedNames.nameForDisplay
                            } else {
                                chunk.text
                            }
                            PlainTextOrMentionChunk.SelfMention(
                                text = displayText,
                                originalText = chunk.text,
                                self = self
                            )
                        } else {
                            // Mentions that match nothing are kept as plain text and get no spans.
                            PlainTextOrMentionChunk.PlainText(chunk.text)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the input unchanged, not a copy, whenever there is nothing to style.
     */
    fun processMentions(
        messageText: String?,
        spanForeColor: Int,
        isChatRoom: Boolean,
        onBuddyClicked: (XmppBuddy) -> Unit,
        onSelfClicked: (XmppBuddy) -> Unit,
        isIncoming: Boolean
    ): CharSequence? {
        // One-to-one chats skip mention handling entirely.
        if (!isChatRoom) {
            return messageText
        }
        if (messageText.isNullOrBlank()) {
            return messageText
        }
        // Returns early before any chunking when the finder reports no mentions.
        val mentions = MentionsFinder.findMentions(messageText)
        if (mentions.isEmpty()) {
            return messageText
        }
        val chunkedString = splitMessageToChunks(messageText, mentions)
        val splitAndFiltered = filterKnownMentionsAndExpandUsernamesToDisplayNames(chunkedString, isIncoming)
        val spannable = SpannableStringBuilder()
        splitAndFiltered.forEach { chunk ->
            val spanStart = spannable.length
            spannable.append(chunk.text)
            val spanEnd = spannable.length
            if (chunk is PlainTextOrMentionChunk.HardcodedMention) {
                // Well-known mentions get spans but no click handling.
                MentionsSpanner.setSpans(spannable, spanForeColor, spanStart, spanEnd, chunk.text)
            }
            if (chunk is PlainTextOrMentionChunk.BuddyNotSelfMention) {
                // MentionsSpanner receives the raw mention text, not the display name shown in the
                // range.
                MentionsSpanner.setSpans(spannable, spanForeColor, spanStart, spanEnd, chunk.originalText)
                val clickSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onBuddyClicked(chunk.buddy)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        //nothing - to avoid heavy underline
                    }
                }
                // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the
                // clickable range.
                spannable.setSpan(clickSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (chunk is PlainTextOrMentionChunk.SelfMention) {
                MentionsSpanner.setSpans(spannable, spanForeColor, spanStart, spanEnd, chunk.originalText)
                val clickSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onSelfClicked(chunk.self)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        //nothing - to avoid heavy underline
                    }
                }
                spannable.setSpan(clickSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannable
    }

    /**
     * The click spans above are anonymous ClickableSpan subclasses, so getSpans with ClickableSpan
     * finds them too.
     */
    companion object {
        /**
         * List of span types used by this helper and its components
         *
         * Can be used to remove the spans from the span builder
         */
        val spanTypesUsed = listOf<Class<out Any>>(
            ForegroundColorSpan::class.java,
            ClickableSpan::class.java,
            StyleSpan::class.java
        )
    }
}
