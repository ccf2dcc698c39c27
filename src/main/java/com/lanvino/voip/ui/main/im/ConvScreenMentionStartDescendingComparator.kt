package com.lanvino.voip.ui.main.im

import android.text.Spanned
import com.lanvino.common.controller.im.chatroom.MentionsSpanner

import java.util.Comparator

/**
 * Orders [MentionsSpanner.MentionInfo] spans by descending start position within the spanned text.
 */
class ConvScreenMentionStartDescendingComparator<T>(private val text: Spanned) : Comparator<T> {
    /**
     * Arguments are swapped to sort descending by span start, e.g. starts 3, 10 order as 10, 3.
     */
    override fun compare(o: T, o1: T): Int =
            compareValues(text.getSpanStart(o1 as MentionsSpanner.MentionInfo),
                    text.getSpanStart(o as MentionsSpanner.MentionInfo))
}
