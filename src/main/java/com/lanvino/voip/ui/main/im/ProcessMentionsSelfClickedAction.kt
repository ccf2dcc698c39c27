/*
 * Function wrapper that forwards the given XmppBuddy unchanged to the callback's
 * handleSelfClicked.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.contacts.buddy.XmppBuddy

internal class ProcessMentionsSelfClickedAction(
    private val callback: ConvAdapter.IInstantMessageListAdapterCallback
) : (XmppBuddy) -> Unit {

    override fun invoke(buddy: XmppBuddy) {
        callback.handleSelfClicked(buddy)
    }
}
