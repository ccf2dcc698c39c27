/*
 * Turns an optional collaboration chat info into its chat room JID inside an RxJava chain. An
 * empty optional still maps to a non-null string, which RxJava requires of every emitted item.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.common.controller.collaboration.utils.CollabXmppChatInfo
import com.lanvino.common.rx.Optional
import io.reactivex.functions.Function

object AbstractCallPresenterChatRoomJidMapper : Function<Optional<CollabXmppChatInfo>, String> {

	override fun apply(x: Optional<CollabXmppChatInfo>): String {
		// A fixed placeholder key stands in when there is no chat info, since the function must
		// always return a string.
		if (!x.hasValue) return "bzzz"
		return x.value.chatRoomJid
	}
}
