/*
 * Turns each emitted XmppBuddy into a Boolean by negating its userIsSubscribedToThisBuddy flag;
 * nothing else on the buddy is read.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import io.reactivex.functions.Function

internal object XmppBuddyDisplayPresenterNotSubscribedMapper : Function<XmppBuddy, Boolean> {
    /**
     * True while the user is not subscribed to this buddy, meaning authorization could be
     * requested again.
     */
    override fun apply(it: XmppBuddy) = !it.userIsSubscribedToThisBuddy
}
