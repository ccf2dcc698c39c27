package com.lanvino.common.uireusable.dataprovider

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.lanvino.common.ui.PackedColor
import com.lanvino.common.util.Utils

//Utility class for filtering a list of search items based on search token.
//The filtering algorithm works in an AND fashion. If an item matches
//all the query tokens, it is considered to be in the filtered list.
class QueryFilter(private val highlightColor: PackedColor) {
    companion object {
        /**
         * Tokens are built once per query and reused for every item checked against it.
         */
        fun getQueryTokens(queryString: String?): QueryTokens {
            val list = tokenize(queryString)
            return QueryTokens(list)
        }
    }

    //takes CharSequence and QueryTokens;
    //returns the CharSequence with matched tokens highlighted (possibly a new Spannable), or null if charSequence is null
    fun colorizeMatchesPossiblyModifyingCharSequence(charSequence: CharSequence?, queryTokens: QueryTokens): CharSequence? {
        // Null input returns null.
        charSequence ?: return charSequence
        var modifiedCharSequence = charSequence as CharSequence

        // The sequence is copied into a SpannableString only on the first match, so input without
        // matches is returned unchanged.
        findTokens(modifiedCharSequence, queryTokens) { index, length ->
            val spannable = (modifiedCharSequence as? Spannable)
                ?: SpannableString.valueOf(modifiedCharSequence).also { modifiedCharSequence = it }
            val color = ForegroundColorSpan(highlightColor.value)
            spannable.setSpan(color, index, index + length, 0)
        }
        return modifiedCharSequence
    }


    /**
     * Passes no callback, so matching has no side effects.
     */
    fun isMatch(charSequence: CharSequence?, queryTokens: QueryTokens) = findTokens(charSequence, queryTokens, null)

    // searchSequence is stringified and stripped of accents, so that accented characters are treated as equivalent
    // to non-accented
    //
    // queryTokens is the list of search words.
    //
    //every search token in the list matches against searchSequence; callback is invoked with each match;
    //returns true if all tokens match, otherwise returns false
    private fun findTokens(searchSequence: CharSequence?, queryTokens: QueryTokens, tokenMatchCallback: ((index: Int, length: Int) -> Unit)?): Boolean {
        searchSequence ?: return false
        if (queryTokens.tokens.isEmpty())
            // An empty query matches every non-null item, but a null sequence never matches.
            return true  //if no tokens, we match
        // Matching runs on the accent-stripped copy and the callback indexes are applied to the
        // original sequence, so both are assumed to keep the same length.
        val normalizedStrippedSequence = Utils.Text.stripAccents(searchSequence.toString())
        queryTokens.tokens.forEach { token ->
            var index = normalizedStrippedSequence.indexOf(token, startIndex = 0, ignoreCase = true)  //if token not found, abandon search & return false
            when {
                index < 0 -> return false // return false, token not matched
                index == 0 -> tokenMatchCallback?.invoke(index, token.length); // start of line match, no space needed for preceding
                else -> {
                    var found: Boolean = false;
                    while (index >= 0)  // search forward for next instance(s), until one matches with a space
                    {
                        // Safe because index is at least 1 here; a match must start the text or
                        // follow whitespace, so "an" matches "Joe Anderson" but not "Dan".
                        if (normalizedStrippedSequence[index - 1].isWhitespace()) // word must be preceded by space
                        {
                            tokenMatchCallback?.invoke(index, token.length);
                            found = true;
                            break;
                        }
                        else
                            if (index < normalizedStrippedSequence.length - 1)
                                // Restarts one past the previous hit; a miss returns -1 and ends
                                // the loop with found still false.
                                index = normalizedStrippedSequence.indexOf(token, startIndex = index + 1, ignoreCase = true);  // search forward for next instance
                            else
                                break;// at end of data, won't find a match; break and return false
                    }

                    if (!found)
                        return false;
                }
            }
        }
        return true;  //matched all tokens, return true
    }

    class QueryTokens (val tokens: List<String>)
}
