/*
 * Tags each message id with its store, so equal numbers from the two stores never compare equal.
 */
package com.lanvino.common.controller.im

sealed class ConversationMessageId {
  data class OneOnOneId(val id: Long) : ConversationMessageId()

  data class ChatRoomId(val id: Long) : ConversationMessageId()
}
