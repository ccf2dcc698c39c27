/*
 * Builds each matcher for one query and precomputes the query's dial and text forms, then tests
 * many names and numbers against it. matchesName maps every character of a name to a keypad key or
 * plain letter at the same index and runs a backtracking search over the name's words.
 * matchesNumber searches the number string directly. matchPositions is shared state that every
 * matchesName call rewrites.
 */
package com.lanvino.common.util.t9

import java.text.Normalizer
import java.util.Locale

/**
 * Matches what was typed on the dial pad against contact names and numbers. A query of digits
 * (and * # +) is a T9 query: each letter of a name stands for its keypad digit, and the query
 * must run along the starts of the name's words ("2255" matches "Ballard" by its prefix "Ball",
 * and "Alan Jacobs" as "Al" + "Ja"). Any other query is text: each
 * of its words must begin one of the name's words, in order. After a successful [matchesName]
 * the matched character ranges of the name are in [matchPositions].
 */
class SmartDialNameMatcher(query: String) {

    /** A matched range [start, end) of the matched string. */
    data class MatchPosition(val start: Int, val end: Int)

    private val isDialQuery = query.isNotEmpty() && query.all { it.isDigit() || it == '*' || it == '#' || it == '+' }
    /**
     * Only digits reach the name search, so '*', '#' and '+' are dropped there; a query of just
     * "+" is a dial query with no digits and matches no name.
     */
    private val dialQuery = query.filter { it.isDigit() }
    private val textTokens = query.lowercase(Locale.getDefault()).split(' ').filter { it.isNotEmpty() }
    private val rawQuery = query.lowercase(Locale.getDefault())

    /** The ranges matched by the last [matchesName] call. */
    var matchPositions: List<MatchPosition> = emptyList()
        private set

    fun matchesName(name: String): Boolean {
        // Cleared first, so a failed match leaves no ranges from an earlier call.
        matchPositions = emptyList()
        val words = words(name)
        if (words.isEmpty()) return false
        val result = if (isDialQuery) {
            if (dialQuery.isEmpty()) return false
            // keys and plain have one entry per character of name, so word ranges index them
            // directly.
            val keys = CharArray(name.length) { toKey(name[it]) }
            matchDigits(words, keys, 0, 0)
        } else {
            if (textTokens.isEmpty()) return false
            val plain = CharArray(name.length) { normalize(name[it]).lowercaseChar() }
            matchTokens(words, plain, 0, 0)
        }
        if (result != null) matchPositions = result
        return result != null
    }

    /**
     * The range of the number that the query matches (a dial query ignoring the number's
     * separators), or null.
     */
    fun matchesNumber(number: String): MatchPosition? {
        if (!isDialQuery) {
            // Plain case-insensitive substring search. indexOf finds an empty query at 0, so the
            // emptiness check is what returns null.
            val at = number.lowercase(Locale.getDefault()).indexOf(rawQuery)
            return if (rawQuery.isNotEmpty() && at >= 0) MatchPosition(at, at + rawQuery.length) else null
        }
        val wanted = rawQuery.filter { it.isDigit() || it == '*' || it == '#' || it == '+' }
        if (wanted.isEmpty()) return null
        val indices = number.indices.filter { number[it].isDigit() || number[it] in "*#+" }
        val digits = String(CharArray(indices.size) { number[indices[it]] })
        val at = digits.indexOf(wanted)
        if (at < 0) return null
        // Matching runs on the dialable characters only, and positions are then mapped back. For
        // "(555) 010-0199" and "5010", the compact "5550100199" matches at 2, giving [3,9) over
        // "5) 010".
        return MatchPosition(indices[at], indices[at + wanted.length - 1] + 1)
    }

    private fun matchDigits(words: List<IntRange>, keys: CharArray, wordIndex: Int, queryIndex: Int): List<MatchPosition>? {
        if (queryIndex == dialQuery.length) return emptyList()
        for (w in wordIndex until words.size) {
            val word = words[w]
            var length = 0
            // Extends the match inside one word digit by digit, and after each digit tries to
            // finish from later words, so shorter prefixes win. For example, "2552" on "Alan
            // Jacobs" (keys 2526 and 522627) fails with "A", then "Al" plus "Ja" gives [0,2) and
            // [5,7).
            while (queryIndex + length < dialQuery.length && word.first + length <= word.last &&
                keys[word.first + length] == dialQuery[queryIndex + length]) {
                length++
                // Either the rest of the query matches here, or it goes on at a later word.
                val rest = if (queryIndex + length == dialQuery.length) emptyList()
                else matchDigits(words, keys, w + 1, queryIndex + length)
                if (rest != null) return listOf(MatchPosition(word.first, word.first + length)) + rest
            }
        }
        return null
    }

    private fun matchTokens(words: List<IntRange>, plain: CharArray, wordIndex: Int, tokenIndex: Int): List<MatchPosition>? {
        if (tokenIndex == textTokens.size) return emptyList()
        val token = textTokens[tokenIndex]
        for (w in wordIndex until words.size) {
            val word = words[w]
            // The token must fit in the word and equal its first letters after accent stripping;
            // each token must match in a later word than the one before it.
            if (word.last - word.first + 1 >= token.length &&
                token.indices.all { plain[word.first + it] == token[it] }) {
                val rest = matchTokens(words, plain, w + 1, tokenIndex + 1)
                if (rest != null) return listOf(MatchPosition(word.first, word.first + token.length)) + rest
            }
        }
        return null
    }

    private companion object {
        const val KEYPAD = "22233344455566677778889999"

        /** Runs of letters or digits. */
        fun words(text: String): List<IntRange> {
            val result = mutableListOf<IntRange>()
            var start = -1
            for (i in text.indices) {
                // Any other character ends a word, so "Anne-Marie" has the words Anne and Marie.
                if (text[i].isLetterOrDigit()) {
                    if (start < 0) start = i
                } else if (start >= 0) {
                    result.add(start until i)
                    start = -1
                }
            }
            if (start >= 0) result.add(start until text.length)
            return result
        }

        /** The letter without its accent ("é" gives "e"); one character for one. */
        fun normalize(c: Char): Char = Normalizer.normalize(c.toString(), Normalizer.Form.NFD)[0]

        /** The keypad digit of a letter (or the digit itself); other characters give a space. */
        fun toKey(c: Char): Char {
            val plain = normalize(c).lowercaseChar()
            // KEYPAD is indexed from 'a', so 's' is index 18 and gives '7'. Letters outside a..z
            // after accent stripping get a space and never match a digit.
            return when (plain) {
                in 'a'..'z' -> KEYPAD[plain - 'a']
                in '0'..'9' -> plain
                else -> ' '
            }
        }
    }
}
