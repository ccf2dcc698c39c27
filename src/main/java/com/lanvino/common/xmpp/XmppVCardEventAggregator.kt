/*
 * Fans vCard-fetched events for an account out to observers registered through observable,
 * wrapping each call in a notification action for the delegate.
 */
package com.lanvino.common.xmpp

import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.SyncObservableDelegate
import com.rendator.sdk.pb.Xmppvcard

/**
 * Forwards XMPP vCard events to the registered observers.
 */
class XmppVCardEventAggregator {
    private val mObservable = SyncObservableDelegate<XmppVCardEventAggregator.IObserver>()

    /**
     * Passes the account identifier and fetched event to observers unchanged.
     */
    fun onVCardFetched(accountIdentifier: String, msg: Xmppvcard.XmppVCardEvents.VCardFetchedEvent) {
        mObservable.notifyObservers(object : INotificationAction<XmppVCardEventAggregator.IObserver> {
            override fun execute(observer: IObserver) {
                observer.onVCardFetched(accountIdentifier, msg)
            }
        })
    }

    /**
     * Exposes the delegate only as IObservable, for registering observers.
     */
    val observable: IObservable<IObserver>
        get() = mObservable

    interface IObserver {
        fun onVCardFetched(accountIdentifier: String,
                           evt: Xmppvcard.XmppVCardEvents.VCardFetchedEvent)
    }
}
