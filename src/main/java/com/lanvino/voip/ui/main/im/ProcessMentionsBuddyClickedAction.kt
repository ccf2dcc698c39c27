/*
 * Adapts the callback's handleBuddyClicked to a function type taking the tapped XmppBuddy,
 * forwarding it unchanged.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.contacts.buddy.XmppBuddy

internal class ProcessMentionsBuddyClickedAction(
    private val callback: ConvAdapter.IInstantMessageListAdapterCallback
) : (XmppBuddy) -> Unit{

    override fun invoke(buddy: XmppBuddy) {
        callback.handleBuddyClicked(buddy)
    }
}
