/*
 * A stateless comparator that orders participants by timeLeft alone; sign reduces the difference
 * of the two times to -1, 0 or 1.
 */
package com.lanvino.voip.ui.call.vccs

import java.util.Comparator
import kotlin.math.sign

/** Most recently departed participants first. */
internal object VccsParticipantListPresenterLatestLeftFirstComparator : Comparator<ParticipantListItemData> {
    /**
     * Left at 100 versus 250 gives (250 - 100).sign = 1, so the later leaver sorts first; equal
     * times give 0.
     */
    override fun compare(p1: ParticipantListItemData, p2: ParticipantListItemData): Int {
        return (p2.timeLeft - p1.timeLeft).sign
    }
}
