/*
 * A shutdown action whose only step is calling shutdown on the XMPP buddies it is given.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.buddy.XmppBuddies

/**
 * Shutdown action of [XmppBuddies]: stops the XMPP buddies.
 */
internal object BriaGraphXmppBuddiesShutdown : (XmppBuddies) -> Unit {
    override fun invoke(value: XmppBuddies) {
        value.shutdown()
    }
}
