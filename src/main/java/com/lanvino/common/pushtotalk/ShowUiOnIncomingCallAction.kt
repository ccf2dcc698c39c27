/*
 * An internal notification action that calls showCallHeadRequested on the IShowCallHead it is
 * given when executed.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.INotificationAction

internal object ShowUiOnIncomingCallAction : INotificationAction<PttConversations.IShowCallHead> {
    override fun execute(head: PttConversations.IShowCallHead) {
        head.showCallHeadRequested()
    }
}
