/*
 * Styles a mention range of a Spannable in the given color and in bold, then tags that same range
 * with a MentionInfo marker span.
 */
package com.lanvino.common.controller.im.chatroom

import android.graphics.Typeface
import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

object MentionsSpanner {
    data class MentionInfo(val length: Int, val wireText: String, val otherSpans: List<Any>)

    fun setSpans(spannable: Spannable, spanForeColor: Int, mentionStart: Int, mentionEnd: Int, wireText: String) {
        val colorForegroundSpan = ForegroundColorSpan(spanForeColor)
        /**
         * Exclusive-exclusive means text typed at either edge of the range stays outside the span.
         */
        spannable.setSpan(colorForegroundSpan, mentionStart, mentionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val boldSpan = StyleSpan(Typeface.BOLD)
        spannable.setSpan(boldSpan, mentionStart, mentionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        /**
         * The marker holds the range length and both styling spans, so range 4..10 gives length 6.
         */
        val mentionInfo = MentionInfo(mentionEnd - mentionStart, wireText, listOf(colorForegroundSpan, boldSpan))
        spannable.setSpan(mentionInfo, mentionStart, mentionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
