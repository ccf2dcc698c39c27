/*
 * Orders and normalizes contact names for sorting. compareNames ranks two non-empty names by the
 * category of their first character, punctuation before letters before digits, and uses plain
 * String.compareTo within one category; formatNameForSorting applies NFD decomposition and
 * uppercases, so "é" becomes "E" followed by a combining accent.
 */
@file:JvmName("CommonNameFormatterKt")

package com.lanvino.common.controller.contacts

import java.text.Normalizer
import kotlin.text.CharCategory.LOWERCASE_LETTER
import kotlin.text.CharCategory.MODIFIER_LETTER
import kotlin.text.CharCategory.OTHER_LETTER
import kotlin.text.CharCategory.TITLECASE_LETTER
import kotlin.text.CharCategory.UPPERCASE_LETTER

private const val TAG = "CommonNameFormatter"

/**
 * All character categories that count as letters.
 */
internal val letters = setOf(
    UPPERCASE_LETTER,
    LOWERCASE_LETTER,
    MODIFIER_LETTER,
    OTHER_LETTER,
    TITLECASE_LETTER
)

private fun NameCategory.getOrder(): Int =
    when (this) {
        NameCategory.Punctuation -> 1
        NameCategory.Regular -> 2
        NameCategory.Number -> 3
    }

fun compareNames(a: String, b: String): Int {
    // Empty names skip categorizing, because getCategory reports empty input through CrashInDebug,
    // so "" sorts before any non-empty name by compareTo.
    return if (a.isNotEmpty() && b.isNotEmpty()) {
        val categoryA = NameCategory.getCategory(a)
        val categoryB = NameCategory.getCategory(b)
        if (categoryA == categoryB) {
            a.compareTo(b)
        } else {
            categoryA.getOrder().compareTo(categoryB.getOrder())
        }
    } else {
        a.compareTo(b)
    }
}

fun formatNameForSorting(name: CharSequence): String =
    Normalizer.normalize(name, Normalizer.Form.NFD).uppercase()

@JvmName("formatNameForSortingOf")
fun CharSequence.formatNameForSorting(): String = formatNameForSorting(this)
