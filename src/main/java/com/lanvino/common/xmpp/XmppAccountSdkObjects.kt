/*
 * Holds one account's SDK account, roster and vCard objects, and relays their callbacks to shared
 * aggregators. setXmppAccount registers the roster and vCard handlers on the account, and
 * invalidate or destroy removes them. Forwarded events are moved onto ThreadExecutors.scheduleWork
 * and tagged with accountIdentifier. Most roster events also carry an XmppSdk built from the
 * current objects. Some events are only logged.
 */
package com.lanvino.common.xmpp

import com.lanvino.common.util.dumpToString
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppApiRoster
import com.rendator.sdk.XmppApiVCard
import com.rendator.sdk.XmppRoster
import com.rendator.sdk.XmppVCard
import com.rendator.sdk.handler.XmppRosterHandler
import com.rendator.sdk.handler.XmppVCardHandler
import com.rendator.sdk.pb.Xmpproster
import com.rendator.sdk.pb.Xmppvcard

/**
 * accountIdentifier tags each forwarded event; the vCard aggregator is kept only through the vCard
 * handler's closure.
 */
class XmppAccountSdkObjects(val accountIdentifier: String,
                            private val xmppRosterEventAggregator: XmppRosterEventAggregator,
                            xmppVCardEventAggregator: XmppVCardEventAggregator) {

    /**
     * Null until setXmppAccount; invalidate clears it after removing the handlers, so a later
     * destroy does nothing.
     */
    private var mXmppAccount: XmppAccount? = null
    private var mXmppRoster: XmppRoster? = null
    private var mXmppVCard: XmppVCard? = null

    /**
     * The same instance is passed to addHandler and removeHandler, which is why it is kept as a
     * field.
     */
    private val xmppRosterHandler = object : XmppRosterHandler {

        override fun onXmppRosterUpdateEvent(roster: XmppRoster, xmppRosterUpdateEvent: Xmpproster.XmppRosterEvents.XmppRosterUpdateEvent) {
            ThreadExecutors.scheduleWork {
                // xmppSdk is read when the scheduled work runs, not when the event arrives, so it
                // reflects objects set or cleared in between.
                xmppRosterEventAggregator.onXmppRosterUpdateEvent(accountIdentifier, xmppSdk, xmppRosterUpdateEvent)
            }
        }

        override fun onXmppRosterSubscriptionRequestEvent(roster: XmppRoster, xmppRosterSubscriptionRequestEvent: Xmpproster.XmppRosterEvents.XmppRosterSubscriptionRequestEvent) {
            Log.d(LOG_TAG, "onXmppRosterSubscriptionRequestEvent $accountIdentifier")
            ThreadExecutors.scheduleWork {
                xmppRosterEventAggregator.onXmppRosterSubscriptionRequestEvent(accountIdentifier, xmppSdk, xmppRosterSubscriptionRequestEvent)
            }
        }

        // Update failures are only logged and never reach the aggregator.
        override fun onXmppRosterUpdateFailedEvent(roster: XmppRoster, xmppRosterUpdateFailedEvent: Xmpproster.XmppRosterEvents.XmppRosterUpdateFailedEvent) {
            Log.e(LOG_TAG, "Unexpected onXmppRosterUpdateFailedEvent " + xmppRosterUpdateFailedEvent.dumpToString())
        }

        override fun onXmppRosterPresenceEvent(roster: XmppRoster, xmppRosterPresenceEvent: Xmpproster.XmppRosterEvents.XmppRosterPresenceEvent) {
            ThreadExecutors.scheduleWork {
                xmppRosterEventAggregator.onXmppRosterPresenceEvent(accountIdentifier, xmppSdk, xmppRosterPresenceEvent)
            }
        }

        // Errors are logged and also forwarded, but without an XmppSdk.
        override fun onXmppRosterErrorEvent(roster: XmppRoster, xmppRosterErrorEvent: Xmpproster.XmppRosterEvents.XmppRosterErrorEvent) {
            Log.e(LOG_TAG, "onXmppRosterErrorEvent " + xmppRosterErrorEvent.dumpToString())
            ThreadExecutors.scheduleWork {
                xmppRosterEventAggregator.onXmppRosterErrorEvent(accountIdentifier, xmppRosterErrorEvent)
            }
        }

        // Unsubscription requests are only logged.
        override fun onXmppRosterUnsubscriptionRequestEvent(roster: XmppRoster, xmppRosterUnsubscriptionRequestEvent: Xmpproster.XmppRosterEvents.XmppRosterUnsubscriptionRequestEvent) {
            Log.e(LOG_TAG, "onXmppRosterUnsubscriptionRequestEvent we do not handle this currently.")
        }
    }

    private val xmppVCardHandler = object : XmppVCardHandler {

        // Fetched vCards are the only vCard event passed on; the other two are logged.
        override fun onVCardFetched(vCard: XmppVCard, event: Xmppvcard.XmppVCardEvents.VCardFetchedEvent) {

            ThreadExecutors.scheduleWork {
                xmppVCardEventAggregator.onVCardFetched(accountIdentifier, event)
            }
        }

        override fun onVCardOperationResult(vCard: XmppVCard, event: Xmppvcard.XmppVCardEvents.VCardOperationResultEvent) {
            Log.w(LOG_TAG, "onVCardOperationResult we do not currently handle this event " + event.dumpToString())
        }

        override fun onError(vCard: XmppVCard, event: Xmppvcard.XmppVCardEvents.ErrorEvent) {
            Log.e(LOG_TAG, "onError we do not currently handle this event " + event.dumpToString())
        }
    }

    /**
     * Builds a new XmppSdk from the three fields on every read, and any of them may be null.
     */
    val xmppSdk: XmppSdk
        get() = XmppSdk(mXmppAccount, mXmppRoster, mXmppVCard)


    /**
     * Removes both handlers but leaves the stored objects in place; nothing happens when no
     * account is set.
     */
    fun destroy() {
        xmppAccount?.let { xmppApiXmppAccount ->
            XmppApiRoster.get(xmppApiXmppAccount)?.removeHandler(xmppRosterHandler)
            XmppApiVCard.get(xmppApiXmppAccount)?.removeHandler(xmppVCardHandler)
        }
    }

    fun setXmppAccount(xmppAccount: XmppAccount) {
        mXmppAccount = xmppAccount

        // A handler is added only when the SDK returns a roster or vCard API for this account.
        XmppApiRoster.get(xmppAccount)?.addHandler(xmppRosterHandler)
        XmppApiVCard.get(xmppAccount)?.addHandler(xmppVCardHandler)
    }

    /**
     * Roster and vCard are cleared first; the account is captured before being nulled so both
     * handlers can still be removed from it.
     */
    fun invalidate() {
        mXmppRoster = null
        mXmppVCard = null

        xmppAccount?.let { xmppApiXmppAccount ->
            mXmppAccount = null
            XmppApiRoster.get(xmppApiXmppAccount)?.removeHandler(xmppRosterHandler)
            XmppApiVCard.get(xmppApiXmppAccount)?.removeHandler(xmppVCardHandler)
        }
    }

    val xmppAccount: XmppAccount?
        get() = mXmppAccount

    /**
     * Setting the roster or vCard changes only what xmppSdk returns and does not touch handlers.
     */
    fun setXmppRoster(xmppRoster: XmppRoster) {
        mXmppRoster = xmppRoster
    }

    val xmppRoster: XmppRoster?
        get() = mXmppRoster

    fun setXmppVCard(xmppVCard: XmppVCard) {
        mXmppVCard = xmppVCard
    }

    val xmppVCard: XmppVCard?
        get() = mXmppVCard

    /**
     * Takes roster items from outside the handler path and forwards them the same way, with the
     * current xmppSdk read at run time.
     */
    fun onRosterStateFromProxyChannel(rosterItems: List<Xmpproster.RosterItem>) {
        Log.d(LOG_TAG, "onXmppRosterSubscriptionRequestEvent $accountIdentifier")
        ThreadExecutors.scheduleWork {
            xmppRosterEventAggregator.onRosterStateFromProxyChannel(accountIdentifier, xmppSdk, rosterItems)
        }
    }

    companion object {
        private const val LOG_TAG = "XmppSdkObjects"
    }

}
