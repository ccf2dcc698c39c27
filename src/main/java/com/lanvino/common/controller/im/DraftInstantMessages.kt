/*
 * Keeps unsent draft text per conversation in memory only; a conversation never stored and one
 * stored with null both read back as null.
 */
package com.lanvino.common.controller.im

import android.text.Editable

class DraftInstantMessages {
  private val inMemoryStore: MutableMap<ConversationId, Editable?>

  init {
    inMemoryStore = LinkedHashMap()
  }

  fun store(conversationId: ConversationId, draftMessage: Editable?) {
    inMemoryStore[conversationId] = draftMessage
  }

  fun retrieve(conversationId: ConversationId): Editable? {
    return inMemoryStore[conversationId]
  }
}
