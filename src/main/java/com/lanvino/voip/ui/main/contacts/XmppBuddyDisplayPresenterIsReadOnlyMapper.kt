/*
 * Decides whether the buddy display is read-only from a pair of flags.
 */
package com.lanvino.voip.ui.main.contacts

import io.reactivex.functions.Function

internal object XmppBuddyDisplayPresenterIsReadOnlyMapper : Function<Pair<Boolean, Boolean>, Boolean> {
    /**
     * True when the buddy has a Piva account or is offline; only an online buddy without one is
     * editable.
     */
    override fun apply(pair: Pair<Boolean, Boolean>): Boolean {
        // The order in the pair matters: first is hasPivaAccount, second is isOnline. Example:
        // (false, true) gives false; (true, true) and (false, false) give true.
        val (hasPivaAccount, isOnline) = pair
        return hasPivaAccount || !isOnline
    }
}
