/*
 * Forwards the conversation and message unchanged to BriaGraph.chatApi.resendMessage. It reads
 * chatApi from the graph at each call rather than holding a reference.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.ConversationMessage

/**
 * What a file upload does with a message that could not be sent yet: the chat API sends it again.
 */
internal object FileUploadErrorHandler : (Conversation, ConversationMessage) -> Unit {
    override fun invoke(conversation: Conversation, message: ConversationMessage) {
        BriaGraph.chatApi.resendMessage(conversation, message)
    }
}
