/*
 * A notification action that calls closeDialogRequested on the ICloseDialog view it is executed
 * with.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.INotificationAction

object ServiceMissingCloseAction : INotificationAction<PttConversations.ICloseDialog> {
    override fun execute(view: PttConversations.ICloseDialog) {
        view.closeDialogRequested()
    }
}
