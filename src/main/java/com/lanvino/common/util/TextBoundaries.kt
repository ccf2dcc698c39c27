package com.lanvino.common.util

import java.text.BreakIterator

/**
 * Utility to locate text breakpoints that unicode emojis and symbols must be
 * treated as formation of multiple code points and must not be broken into smaller pieces.
 */
object TextBoundaries {
    /**
     * Splits the input string into grapheme clusters and joins pairs of
     * regional indicator symbols (flags) into single entries.
     */
    fun findGraphemesAndFlags(s: String): List<String> {

        //split string into grapheme clusters
        val itBaseChars = BreakIterator.getCharacterInstance()
        // An empty string gives first() == 0 and next() == DONE, so the loop never runs and an
        // empty list is returned.
        itBaseChars.setText(s)
        val graphemes = mutableListOf<String>()
        var start = itBaseChars.first()
        var end = itBaseChars.next()
        while (end != BreakIterator.DONE) {
            val symbol: String = s.substring(start, end)
            graphemes.add(symbol)
            start = end
            end = itBaseChars.next()
        }
        if (graphemes.size < 2) {
            //there is at most one symbol. this is ok
            return graphemes
        }
        //recombine regional symbols that are encoded as pairs of two symbols each maps to upper case latin symbol
        val result = mutableListOf<String>()
        var regional: String? = null
        // Indicators are paired greedily from left to right, so three in a row become one
        // two-symbol flag followed by a lone indicator.
        for (i in graphemes.indices) {
            val s = graphemes[i]
            when {
                isRegionalIndicatorSymbol(s) -> {
                    if (regional == null) {
                        regional = s
                    } else {
                        result.add(regional + s)
                        regional = null
                    }
                }
                // An unpaired indicator followed by any other symbol is emitted on its own and
                // before that symbol, so no text is lost or reordered.
                regional != null -> {
                    //broken composite symbol
                    result.add(regional)
                    result.add(s)
                    regional = null
                }
                else -> result.add(s)
            }
        }
        //unpaired regional symbol at the end of the text
        regional?.let { result.add(it) }
        return result
    }

    fun isRegionalIndicatorSymbol(s: String): Boolean {
        if (s.length != 2) {
            return false
        }
        // Each indicator lies outside the BMP and takes two UTF-16 chars, so comparing that
        // surrogate pair as a string against the first and last indicator acts as a range check.
        val token = s.substring(0, 2)
        return token >= "🇦" && token <= "🇿"
    }
}
