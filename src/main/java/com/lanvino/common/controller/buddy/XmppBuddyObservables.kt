/*
 * A process-wide stream of newly added XMPP buddies.
 */
package com.lanvino.common.controller.buddy

import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Announces XMPP buddies added to the roster one by one (not those of a full roster update).
 */
object XmppBuddyObservables {

    /**
     * toSerialized lets notifyNewBuddy run from several threads. A PublishSubject keeps no
     * history, so subscribers miss buddies added before they subscribed.
     */
    private val newBuddySubject = PublishSubject.create<XmppBuddy>().toSerialized()

    fun notifyNewBuddy(buddy: XmppBuddy) {
        newBuddySubject.onNext(buddy)
    }

    fun getObservable(): Observable<XmppBuddy> = newBuddySubject.hide()
}
