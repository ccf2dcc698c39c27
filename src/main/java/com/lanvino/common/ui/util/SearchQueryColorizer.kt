/*
 * Highlights the first case-insensitive match of a query in a TextView. The text is copied into a
 * SpannableStringBuilder, given one foreground color span and set back on the view, with
 * lowercasing done in the default locale.
 */
package com.lanvino.common.ui.util

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import java.util.Locale

class SearchQueryColorizer(highlightColor: Int) {

    /**
     * One span object is made per colorizer and reused by every call.
     */
    private val mForegroundColorSpan: ForegroundColorSpan = ForegroundColorSpan(highlightColor)

    /** Colorizes only first found search query.  */
    fun colorize(textView: TextView, queryToken: String) {
        // Converting to String drops any spans the text already carried.
        val textString = textView.text.toString()
        val text: CharSequence = textString
        if (text.isBlank() || queryToken.isEmpty()) {
            return  // Ignore
        }

        val lowerText = textString.lowercase(Locale.getDefault())
        val lowerTokenText = queryToken.lowercase(Locale.getDefault())
        // For "Hello World" and token "wor" this gives 6, so characters 6 up to 9 are colored.
        val startIndex = lowerText.indexOf(lowerTokenText)
        if (startIndex < 0) {
            return  // Token not found.
        }

        // Highlighting only first occurrence of the queryToken string.
        val sb = SpannableStringBuilder(text)
        sb.setSpan(mForegroundColorSpan, startIndex, startIndex + queryToken.length, 0)
        textView.text = sb
    }
}
