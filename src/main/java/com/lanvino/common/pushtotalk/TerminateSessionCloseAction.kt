/*
 * An internal notification action that calls closeDialogRequested on the ICloseDialog view it is
 * executed with.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.INotificationAction

internal object TerminateSessionCloseAction : INotificationAction<PttConversations.ICloseDialog> {
    override fun execute(view: PttConversations.ICloseDialog) {
        view.closeDialogRequested()
    }
}
