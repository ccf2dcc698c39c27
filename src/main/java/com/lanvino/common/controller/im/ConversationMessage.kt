/*
 * Wraps one-on-one records and chat-room records behind one sealed type, so callers can read and
 * change status, text and file info without knowing which store holds the message. Each subclass
 * forwards every property straight to its entity, so a write here changes the wrapped entity
 * itself.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

sealed class ConversationMessage {
  abstract val id: ConversationMessageId

  abstract var status: Int

  abstract var text: String

  abstract val isFileUpload: Boolean

  abstract var fileInfo: FileInfo?

  val isCpFileShare: Boolean
    get() = isFileUpload || text.startsWith("cp-file-share://")

  class OneOnOne(val entity: InstantMessageData) : ConversationMessage() {
    // Each read builds a new id object, so compare ids with == and rely on data class equality,
    // not on reference.
    override val id: ConversationMessageId
      get() = ConversationMessageId.OneOnOneId(entity.id)

    override val isFileUpload: Boolean
      get() = entity.isFileUpload

    override var status: Int
      get() = entity.status
      set(value) {
        entity.status = value
      }

    override var text: String
      get() = entity.message
      set(value) {
        entity.message = value
      }

    override var fileInfo: FileInfo?
      get() = entity.fileInfo
      set(value) {
        entity.fileInfo = value
      }
  }

  class ChatRoom(val entity: Message) : ConversationMessage() {
    override val id: ConversationMessageId
      get() = ConversationMessageId.ChatRoomId(entity.id)

    override val isFileUpload: Boolean
      get() = entity.isFileUpload

    override var status: Int
      get() = entity.status
      set(value) {
        entity.status = value
      }

    override var text: String
      get() = entity.text
      set(value) {
        entity.text = value
      }

    override var fileInfo: FileInfo?
      get() = entity.fileInfo
      set(value) {
        entity.fileInfo = value
      }
  }
}
