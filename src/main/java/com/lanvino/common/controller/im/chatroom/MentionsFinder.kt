package com.lanvino.common.controller.im.chatroom

object MentionsFinder {
    fun isMentionDelimiter(c: Char) = c.isWhitespace()

    private fun isDelimiter(c: Char) = isMentionDelimiter(c)

    /**
     *  It finds mentions in string, starting with '@' and ending with whitespace.
     *  Can find more than one mention.
     *  if text is not null and not blank, then returns a list of mentions, each containing the offset
     *  at which the mention starts and the text length of the mention.
     */
    fun findMentions(text: String?): List<Mention> {
        // Prevent String processing if not needed
        if (text.isNullOrBlank())
            return emptyList()

        val mentionsList = mutableListOf<Mention>()

        var currentMentionIndex: Int? = null

        // A mention starts at '@' that is at index 0 or follows whitespace, and whose next
        // character is not whitespace. It ends at the next whitespace. For example, "hi @bob x"
        // gives Mention(3, 4).
        for (i in text.indices) {
            val c = text[i]

            if (c == '@') {
                // '@' inside a word, such as an email address, never starts a mention. A trailing
                // or lone '@' is ignored.
                if (i < text.length - 1 && !isDelimiter(text[i + 1])) {
                    if (i == 0)
                        currentMentionIndex = i
                    else if (isDelimiter(text[i - 1]))
                        currentMentionIndex = i
                }
            } else if (isDelimiter(c) && currentMentionIndex != null) {
                val mentionLength = i - currentMentionIndex
                mentionsList.add(Mention(currentMentionIndex, mentionLength))
                currentMentionIndex = null
            }
        }

        // If the last mention had no delimiter after it, it would not be processed in loop. Process it here
        if (currentMentionIndex != null) {
            val mentionLength = text.length - currentMentionIndex
            mentionsList.add(Mention(currentMentionIndex, mentionLength))
        }

        return mentionsList
    }
}
