/*
 * A stateless comparator for the participant list. Example: a moderator who joined at 100 sorts
 * before a non-moderator who joined at 200, because the moderator check decides before join times
 * are compared.
 */
package com.lanvino.voip.ui.call.vccs

import java.util.Comparator
import kotlin.math.sign

/** Moderators first, then the most recently joined participants first. */
internal object VccsParticipantListPresenterModeratorThenLatestJoinedComparator : Comparator<ParticipantListItemData> {
    /**
     * Returns -1, 0 or 1. Joined at 100 versus 200 gives (200 - 100).sign = 1, so the later joiner
     * sorts first.
     */
    override fun compare(p1: ParticipantListItemData, p2: ParticipantListItemData): Int {
        return if (p1.isModerator != p2.isModerator) {
            if (p1.isModerator) -1 else 1
        } else {
            (p2.timeJoined - p1.timeJoined).sign
        }
    }
}
