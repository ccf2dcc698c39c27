/*
 * On a close-dialog request from PttConversations, queues hiding the call head as foreground work
 * rather than doing it on the calling thread.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.util.ThreadExecutors

class PttCallHeadCloseDialogObserver internal constructor(private val head: PttCallHead) : PttConversations.ICloseDialog {

    override fun closeDialogRequested() {
        ThreadExecutors.scheduleForegroundWork { head.hidePttCallHead() }
    }
}
