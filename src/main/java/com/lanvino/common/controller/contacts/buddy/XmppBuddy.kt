/*
 * Holds one XMPP contact's data on top of the shared Buddy fields: mutable name, vCard, avatar,
 * subscription and group values, plus a derived check of whether the user is subscribed to this
 * contact.
 */
package com.lanvino.common.controller.contacts.buddy

import android.graphics.Bitmap

import com.lanvino.common.controller.contacts.FormattedContactNames
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.presence.BuddyPresence
import com.lanvino.common.xmpp.XmppSubscriptionState

data class XmppBuddy(
        val key: XmppChatParticipantKey,
        override var formattedNames: FormattedContactNames,
        override var presence: BuddyPresence,
        var displayName: String,
        var vCard: VCard,
        var avatarIcon: Bitmap?,
        var subscription: XmppSubscriptionState,
        var group: String
        ): Buddy(key, formattedNames, presence) {
    /**
     * True only for InOut, Out and Out_InPending. It is recomputed from subscription on each read,
     * so it follows later changes to that var.
     */
    val userIsSubscribedToThisBuddy: Boolean
        get() = setOf(XmppSubscriptionState.InOut, XmppSubscriptionState.Out,
                XmppSubscriptionState.Out_InPending).contains(subscription)
}
