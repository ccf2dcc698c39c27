/*
 * Extension helpers on messages and names. Two of them produce a masked form of a message body
 * that keeps only its first three characters plus its length. The third builds up to two uppercase
 * initials from a display name.
 */
@file:JvmName("ImHelperKt")

package com.lanvino.common.controller.im.util

import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.util.TextBoundaries
import java.util.Locale

/**
 * A body of hello becomes hel** length:5, and a body shorter than three characters keeps all of
 * them.
 */
fun InstantMessageData.getObfuscatedText(): String{
    val len = Math.min(message.length, 3)
    val text = message.substring(0, len) + "**"
    return "$text length:${message.length}"
}

fun Message.getObfuscatedText(): String{
    val len = Math.min(this.text.length, 3)
    val text = this.text.substring(0, len) + "**"
    return "$text length:${this.text.length}"
}

/**
 * Words are split on spaces and ampersands and blanks are dropped, so ann & bob gives AB. Taking
 * the first grapheme keeps emoji and flags whole.
 */
fun String.getInitials(): String = this.uppercase(Locale.getDefault())
    .trim()
    .split(" ", "&")
    .filter { it.isNotBlank() }
    .let { list ->
        when (list.size) {
            0 -> ""
            1 -> TextBoundaries.findGraphemesAndFlags(list.first())
                .first()
            else -> {
                val firstItem = list.first()
                val secondItem = list
                    .drop(1)
                    .first()
                "${
                    TextBoundaries.findGraphemesAndFlags(firstItem)
                        .firstOrNull()
                }${
                    TextBoundaries.findGraphemesAndFlags(secondItem)
                        .firstOrNull()
                }"
            }
        }
    }
