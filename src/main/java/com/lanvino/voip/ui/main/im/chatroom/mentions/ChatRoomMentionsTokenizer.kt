package com.lanvino.voip.ui.main.im.chatroom.mentions

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.widget.MultiAutoCompleteTextView

import com.lanvino.common.controller.im.chatroom.MentionsFinder

/**
 * Retrieves the text that should be input for a mention when the user completes typing it
 */
class ChatRoomMentionsTokenizer : MultiAutoCompleteTextView.Tokenizer {

  /**
   * This calculates the starting position of a mention by looking backwards from the cursor for the
   * '@' character that starts mentions
   */
  override fun findTokenStart(text: CharSequence, cursor: Int): Int {
    // Get the subsection of the string that goes from the beginning to where the cursor is located
    val searchText = text.subSequence(0, cursor)

    // Look for the '@' character backwards from the cursor
    var position = -1
    for (i in searchText.length - 1 downTo 0) {
      if (searchText[i] == '@') {
        position = i
        break
      }
    }

    // Returning cursor means an empty token, so no completion is offered at that point.
    return when {
      // If position is -1 then there was no '@' character in the search string
      position == -1 -> cursor
      position == 0 -> position // If position is 0 then the '@' character is at the start of the line
      // An '@' counts only after a delimiter, so in "a @bo" the token starts at 2 but "x@bo" gives
      // none.
      MentionsFinder.isMentionDelimiter(text[position - 1]) -> position // The delimiter isn't part of the mention
      // If the '@' characters occurs partway through a word, like requestion@example.com, that isn't a mention
      else -> cursor
    }

  }

  /**
   * This calculates the end position of a mention by looking forwards from the cursor until it finds a mention
   * delimiter
   */
  override fun findTokenEnd(text: CharSequence, cursor: Int): Int {
    val length = text.length
    // With cursor equal to the length the loop is skipped and the length is returned.
    for (i in cursor until length) {
      if (MentionsFinder.isMentionDelimiter(text[i])) {
        return i
      }
    }
    return length
  }

  override fun terminateToken(text: CharSequence): CharSequence {
    return if (text is Spanned) {
      // A trailing space separates the finished mention from the next text; spans are copied so
      // styling on the mention survives the new string.
      val spannable: Spannable = SpannableString("$text ")
      TextUtils.copySpansFrom(
        text, 0, text.length, Any::class.java, spannable, 0)
      spannable
    } else {
      "$text "
    }
  }
}
