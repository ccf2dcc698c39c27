/*
 * Runs once for each parse result. It writes the parsed IM conversation and chat room onto the
 * presenter, lets the presenter build a conversation from them, and pushes that conversation to
 * conversationUpdatedSubject. For a parsed room, it adds a room-update subscription, built from
 * the room and this mapper, to the presenter's disposables.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.messagingandpresence.ChatParserResult
import com.lanvino.common.util.Log
import io.reactivex.functions.Function

/**
 * Copies the parse result onto the presenter and reports whether parsing succeeded.
 */
internal class ConvPresenterParseFromBundleMapper(
    internal val presenter: ConvPresenter
) : Function<ChatParserResult, Boolean> {
    override fun apply(parserResult: ChatParserResult): Boolean {
        Log.d("ConvPresenter", "Parsed chat room id ${parserResult.chatRoom?.id}, im id ${parserResult.imConversationData?.id}" + '.')
        presenter.imConversationData = parserResult.imConversationData
        // Both fields are overwritten from the result, so a null there clears any value an earlier
        // parse set.
        presenter.chatRoom = parserResult.chatRoom
        // Emits only when getConversation returns a conversation; a null result emits nothing.
        presenter.getConversation()?.let { presenter.conversationUpdatedSubject.onNext(it) }
        // Copied to a local because chatRoom is a mutable property of another object, which Kotlin
        // does not smart-cast; the local also fixes the room the consumer is built with.
        val room = presenter.chatRoom
        if(room != null) {
            // Room updates are followed only when a chat room was parsed; the subscription ends
            // with the presenter's disposables.
            presenter.disposables.add(
                presenter.imData.chatRepo
                    .onRoomUpdatedObservable
                    .subscribe(
                        ParseFromBundleRoomsConsumer(room, this),
                        ParseFromBundleErrorConsumer
                    )
            )
        }
        // The presenter fields are set even when parsing failed.
        return parserResult.parsed
    }
}
