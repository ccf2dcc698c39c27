/*
 * Orders chat room participants, each a key paired with an optional buddy, into one sequence for
 * display.
 */
package com.lanvino.voip.ui.main.im.chatroom.members

import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.XmppChatParticipantKey
import kotlin.comparisons.compareValues

class ChatRoomMembersPresenterParticipantNameComparator : Comparator<Pair<XmppChatParticipantKey, XmppBuddy?>> {
    override fun compare(o: Pair<XmppChatParticipantKey, XmppBuddy?>, o1: Pair<XmppChatParticipantKey, XmppBuddy?>): Int {
        // Sorts by the buddy's sorting name when a buddy is known, or by the raw JID otherwise, so
        // unmatched participants still get ordered. compareValues puts null before non-null
        // values.
        return compareValues(
            if (o.second != null) {
                // Pair.second is a val in another module, so it can't be smart cast here. The !!
                // relies on the null check just above.
                o.second!!.formattedNames.nameForSorting
            } else {
                o.first.jid.rawValue
            },
            if (o1.second != null) {
                o1.second!!.formattedNames.nameForSorting
            } else {
                o1.first.jid.rawValue
            }
        )
    }
}
