/*
 * Gives read and write access to the mXmppBuddyRepository field of one XmppBuddies instance
 * through Kotlin's property reference API. The reference records the owner class, the property
 * name and the JVM getter signature. Both get and set go straight to that field on the bound
 * receiver.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.contacts.buddy.repository.XmppBuddyRepository
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound property reference to XmppBuddies.mXmppBuddyRepository
internal class XmppBuddiesRepositoryPropertyReference(buddies: XmppBuddies) : MutablePropertyReference0Impl(
        buddies,
        XmppBuddies::class.java,
        "mXmppBuddyRepository",
        "getMXmppBuddyRepository()Lcom/lanvino/common/controller/contacts/buddy/repository/XmppBuddyRepository;",
        0
) {
    /**
     * Reads the field through the bound receiver. The setter casts its argument, so passing
     * anything but an XmppBuddyRepository throws ClassCastException.
     */
    override fun get(): Any? = (receiver as XmppBuddies).mXmppBuddyRepository

    override fun set(value: Any?) {
        (receiver as XmppBuddies).mXmppBuddyRepository = value as XmppBuddyRepository
    }
}
