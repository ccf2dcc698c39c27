package com.lanvino.common.controller.im.filetransfer

import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.ConversationMessage
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

import java.util.Date
import java.util.UUID

private const val TAG = "FileUpload"

/**
 * The message type follows the conversation type, and the when covers both Conversation subtypes.
 */
internal fun createConversationMessageForUpload(conversation: Conversation, filePath: FileInfo): ConversationMessage =
    when (conversation) {
        is Conversation.OneOnOne -> createOneOnOneMessage(conversation.entity, filePath)
        is Conversation.ChatRoom -> createChatRoomMessage(conversation.entity, filePath)
    }

fun createChatRoomMessage(
    chatRoom: ChatRoom,
    filePath: FileInfo
): ConversationMessage.ChatRoom {
    // Creation and modification times share one timestamp, so a new message starts out unmodified.
    val time = Date().time
    return Message(
        id = 0,
        chatroomId = chatRoom.id,
        chatType = ChatType.typeFromInt(chatRoom.type.toInt()),
        status = 20,
        time = time,
        modificationTime = time,
        message = "",
        externalId = "FU" + UUID.randomUUID(),
        isMine = true,
        filePath = filePath.asString,
        state = MessageReadState.READ,
        sender = chatRoom.chatKey.fullJid
    ).let(ConversationMessage::ChatRoom)
}

fun createOneOnOneMessage(
    conversation: ImConversationData,
    fileInfo: FileInfo
): ConversationMessage.OneOnOne {
    val time = Date().time
    return InstantMessageData.InstantMessageDataBuilder().setConversationId(conversation.id)
        .setFilePath(fileInfo.asString).setTime(time).setModTime(time)
        .setStatus(20).setFileSize(fileInfo.size)
        .setExternalId("FU" + UUID.randomUUID())
        .setRemoteAddress(BuddyKeyUtils.getImAdressFromNewBuddyKey(conversation.remoteKey)).setMessage("")
        .createInstantMessageData().also {
            // The flag is set after build because the builder chain does not set it.
            it.isFileUpload = true
        }.let(ConversationMessage::OneOnOne)
}
