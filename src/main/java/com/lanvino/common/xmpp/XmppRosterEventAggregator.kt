/*
 * Fans XMPP roster events for an account out to registered observers and publishes roster errors
 * on a separate Rx stream. Update, subscription-request, presence and proxy-channel roster events
 * each wrap the matching observer call in a notification action handed to the observer delegate.
 * The account identifier and XmppSdk are passed through unchanged. Error events bypass the
 * observers and go only to the subject, so listeners register through observable and subscribe
 * through xmppRosterErrorEventObservable.
 */
package com.lanvino.common.xmpp

import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.SyncObservableDelegate
import com.rendator.sdk.pb.Xmpproster
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Forwards XMPP roster events to the registered observers and publishes roster errors as a stream.
 */
class XmppRosterEventAggregator{
    /**
     * Holds the registered IObserver instances; every event method except the error one notifies
     * through it.
     */
    private val mObservable = SyncObservableDelegate<XmppRosterEventAggregator.IObserver>()

    /**
     * PublishSubject replays nothing, so subscribers only receive errors emitted after they
     * subscribe; toSerialized lets onNext be called from several threads without interleaved
     * emissions.
     */
    private val mXmppRosterErrorEventSubject: Subject<RosterError> = PublishSubject.create<RosterError>().toSerialized()

    fun onXmppRosterUpdateEvent(accountIdentifier: String,
                                xmppSdk: XmppSdk,
                                msg: Xmpproster.XmppRosterEvents.XmppRosterUpdateEvent) {
        mObservable.notifyObservers(object : INotificationAction<XmppRosterEventAggregator.IObserver> {
            override fun execute(observer: IObserver) {
                observer.onXmppRosterUpdateEvent(accountIdentifier, xmppSdk, msg)
            }
        })

    }

    fun onXmppRosterSubscriptionRequestEvent(accountIdentifier: String, xmppSdk: XmppSdk, msg: Xmpproster.XmppRosterEvents.XmppRosterSubscriptionRequestEvent) {
        mObservable.notifyObservers(object : INotificationAction<XmppRosterEventAggregator.IObserver> {
            override fun execute(observer: IObserver) {
                observer.onXmppRosterSubscriptionRequestEvent(accountIdentifier,xmppSdk, msg)
            }
        })

    }

    fun onXmppRosterPresenceEvent(accountIdentifier: String, xmppSdk: XmppSdk, msg: Xmpproster.XmppRosterEvents.XmppRosterPresenceEvent) {
        mObservable.notifyObservers(object : INotificationAction<XmppRosterEventAggregator.IObserver> {
            override fun execute(observer: IObserver) {
                observer.onXmppRosterPresenceEvent(accountIdentifier,xmppSdk, msg)
            }
        })
    }

    /**
     * Unlike the other events, this carries a list of roster items rather than a protobuf event,
     * and the list is handed to observers as is, not copied.
     */
    fun onRosterStateFromProxyChannel(accountIdentifier: String, xmppSdk: XmppSdk, rosterItems: List<Xmpproster.RosterItem>) {
        mObservable.notifyObservers(object : INotificationAction<XmppRosterEventAggregator.IObserver> {
            override fun execute(observer: IObserver) {
                observer.onRosterStateFromProxyChannel(accountIdentifier,xmppSdk, rosterItems)
            }
        })
    }

    fun onXmppRosterErrorEvent(accountIdentifier: String, msg: Xmpproster.XmppRosterEvents.XmppRosterErrorEvent) {
        // Only the account identifier and errorText are kept; the rest of the error event is
        // dropped.
        mXmppRosterErrorEventSubject.onNext(RosterError(accountIdentifier, msg.errorText))
    }

    val observable: IObservable<IObserver>
        get() = mObservable

    /**
     * Typed as Observable so outside callers can subscribe but cannot push errors into the
     * subject.
     */
    val xmppRosterErrorEventObservable: Observable<RosterError>
        get() = mXmppRosterErrorEventSubject

    interface IObserver {
        fun onXmppRosterUpdateEvent(accountIdentifier: String, xmppSdk: XmppSdk, evt: Xmpproster.XmppRosterEvents.XmppRosterUpdateEvent)

        fun onXmppRosterSubscriptionRequestEvent(accountIdentifier: String, xmppSdk: XmppSdk,evt: Xmpproster.XmppRosterEvents.XmppRosterSubscriptionRequestEvent)

        fun onXmppRosterPresenceEvent(accountIdentifier: String, xmppSdk: XmppSdk, evt: Xmpproster.XmppRosterEvents.XmppRosterPresenceEvent)

        fun onRosterStateFromProxyChannel(accountIdentifier: String, xmppSdk: XmppSdk, rosterItems: List<Xmpproster.RosterItem>)
    }

    data class RosterError(val accountIdentifier: String, val errorText: String)
}
