/*
 * Drives the add-XMPP-buddy screen: parseBundle picks the account and prefills the address, then
 * saveButtonClicked validates the username, chooses an account, asks XmppBuddies to add the buddy
 * and waits for the outcome. The wait merges a three-second timer, roster error events and buddy
 * observables, keeping only the first emission. Progress and results reach the view as Events.
 * mWaitForBuddyDisposable holds the single pending wait; a new save replaces it and onUnsubscribe
 * disposes it.
 */
package com.lanvino.voip.ui.main.contacts

import android.os.Bundle
import android.text.TextUtils

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.buddy.XmppBuddyObservables
import com.lanvino.common.controller.contacts.buddy.AddNewXmppBuddyResult
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.xmpp.XmppRosterEventAggregator
import com.lanvino.voip.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class AddXmppBuddyPresenter : AbstractPresenter() {

    /**
     * Account named in the bundle; may be null. Used as the default account when saving.
     */
    private var mAccount: Account? = null

    /**
     * Handle for the pending wait started by saveButtonClicked, so an older wait can be cancelled
     * before it fires events.
     */
    private var mWaitForBuddyDisposable: Disposable? = null

    private val accounts: IAccounts
        get() = BriaGraph.accounts

    private val xmppBuddies: XmppBuddies
        get() = BriaGraph.xmppBuddies

    private val xmppRosterEventAggregator: XmppRosterEventAggregator
        get() = BriaGraph.xmppRosterEventAggregator

    fun parseBundle(bundle: Bundle) {
        // Reset first so a bundle without the account key does not keep an account from an earlier
        // call.
        mAccount = null

        if (bundle.containsKey(KEY_ACCOUNT_IDENTIFIER)) {
            val accountNickname = bundle.getString(KEY_ACCOUNT_IDENTIFIER)
            mAccount = accounts.getAccount(accountNickname)
        }

        if (bundle.containsKey(KEY_REMOTE_ADDRESS)) {
            var imAddress = bundle.getString(KEY_REMOTE_ADDRESS)
            if (mAccount != null) {
                val domain = ImpsUtils.getDomainFromAddress(imAddress)
                // The domain is stripped only when it equals the selected account's Domain, so a
                // same-domain address is shown in short form and other domains stay in full.
                if (TextUtils.equals(domain, mAccount!!.getStr(EAccountSetting.Domain))) {
                    imAddress = ImpsUtils.removeDomainFromAddress(imAddress)
                }
            }

            // update UI
            firePresenterEvent(Events.UpdateImAddress(imAddress))
        }
    }

    fun saveButtonClicked(username: String, displayName: String?) {
        // Each early return shows a message and fires no SaveStart.
        if (TextUtils.isEmpty(username)) {
            val message = getString(R.string.tAddXMPPBuddyFailureEmpty)
            firePresenterEvent(Events.ShowMessage(message))
            Log.w(TAG, "Username can't be empty")
            return
        }

        if (!isUserNameValid(username)) {
            val message = getString(R.string.tEnteredUserNameIsNotCorrect1)
            firePresenterEvent(Events.ShowMessage(message))
            Log.w(TAG, "Username is not valid")
            return
        }

        var accountNickname: Account? = mAccount
        if(username.contains("@") && username.split("@", limit = 0).size == 2){
            val userNameDomain = username.split("@", limit = 0)[1]
            for (account in accounts.getAccounts(AccountsFilter.XMPP)) {
                if (account.state == ERegistrationState.Registered) {
                    val accountDomain = account.getStr(EAccountSetting.Domain)
                    if(accountDomain == userNameDomain){
                        accountNickname= account
                        break;
                    }
                }
            }
        }

        val message = String.format("addNewXmppBuddy: accountNickname = %s, username = %s, displayName = %s", accountNickname, username, displayName)
        Log.d(TAG, message)

        // Needs a non-null account, from the bundle or the username domain, and a non-null
        // displayName; the !! operators throw otherwise.
        val addNewXmppBuddyResult = xmppBuddies.addXmppBuddy(accountNickname!!, username, displayName!!)
        if (addNewXmppBuddyResult != AddNewXmppBuddyResult.OK) {
            val failedToAdd = mapResultToString(addNewXmppBuddyResult, username)
            firePresenterEvent(Events.ShowMessage(failedToAdd))
            Log.w(TAG, "Unable to add a buddy: $addNewXmppBuddyResult")
            return
        }

        // Fired only once the request is accepted; the success callback below fires SaveEnd before
        // showing the outcome.
        firePresenterEvent(Events.SaveStart)

        // Cancels any earlier wait so its result cannot reach the view after this one starts.
        dispose(mWaitForBuddyDisposable)
        // Whichever source emits first decides the outcome; firstOrError then ends the
        // subscription, so the timer and later roster events are ignored. No observeOn is applied,
        // so a timeout result is handled on the computation scheduler.
        mWaitForBuddyDisposable = Observable.merge(
                // timeout
                Observable.timer(3, TimeUnit.SECONDS, Schedulers.computation())
                        .map { AddBuddyFail.Timeout },
                // error event
                xmppRosterEventAggregator.xmppRosterErrorEventObservable.map {
                    // The second component of the error event is its message text; empty text maps
                    // to UnknownError.
                    val errorMessage = it.component2()
                    if (TextUtils.isEmpty(errorMessage)) {
                        AddBuddyFail.UnknownError
                    } else {
                        AddBuddyFail.Error(errorMessage)
                    }
                },
                // buddy added successfully
                XmppBuddyObservables.getObservable().filter {
                    // Accepts a JID equal to the typed username or starting with it, which also
                    // matches a username typed without a domain.
                    it.key.jid.rawValue == username || it.key.jid.rawValue.startsWith(username)
                }.map { AddBuddySuccess(it) }
        )
                .firstOrError()
                .subscribe({ result: AddBuddyResult ->
                    firePresenterEvent(Events.SaveEnd)

                    when (result) {
                        is AddBuddyFail.Timeout -> {
                            val operationHasTimeout = getString(R.string.tOperationHasTimedOut)
                            firePresenterEvent(Events.ShowMessage(operationHasTimeout))
                        }
                        is AddBuddyFail.UnknownError -> {
                            val tryAgain = getString(R.string.tXMPPCouldNotAddBuddyPleaseTryAgain)
                            firePresenterEvent(Events.ShowMessage(tryAgain))
                        }
                        is AddBuddyFail.Error -> {
                            val errorOccured = getString(R.string.tAnErrorHasOccurred1)
                            // tAnErrorHasOccurred1 is a format string that receives the server's
                            // message.
                            val errorMessage = String.format(errorOccured, result.message)
                            firePresenterEvent(Events.ShowMessage(errorMessage))
                        }
                        is AddBuddySuccess -> {
                            firePresenterEvent(Events.BuddySaved(result.buddy))
                        }
                        else -> CrashInDebug.with(TAG, "Unknown result: $result"
                        )
                    }
                }, {
                    // Stream errors go to CrashInDebug, not to the view.
                    CrashInDebug.with(TAG, it)
                })
    }


    /**
     * Turns a non-OK add code into user text; codes not listed are shown through the generic
     * error-code format with the code itself.
     */
    private fun mapResultToString(addNewXmppBuddyResult: AddNewXmppBuddyResult, username: String): String {
        when (addNewXmppBuddyResult) {
            AddNewXmppBuddyResult.OK -> return "OK"
            AddNewXmppBuddyResult.OtherError -> return getString(R.string.tAddXMPPBuddyFailure)
            AddNewXmppBuddyResult.BuddyAlreadyExists -> return String.format(getString(R.string.tIsAlreadyABuddy), username)
            else -> return String.format(getString(R.string.tErrorCode1), addNewXmppBuddyResult)
        }
    }

    /**
     * Rejects any space, then removes the domain and rejects an empty local part or one containing
     * any of ; / ? : @ & = + $ |. For example "ann smith" fails at the space check.
     */
    private fun isUserNameValid(userName: String): Boolean {
        if (userName.contains(" ")) {
            return false
        }
        val userNameWithoutDomain = ImpsUtils.removeDomainFromAddress(userName)
        if (TextUtils.isEmpty(userNameWithoutDomain)) {
            return false
        }
        return !userNameWithoutDomain.matches(".*[;/?:@&=+$|].*".toRegex())
    }

    /**
     * Disposes the pending wait so no events fire after the view unsubscribes.
     */
    override fun onUnsubscribe() {
        super.onUnsubscribe()
        dispose(mWaitForBuddyDisposable)
    }

    /**
     * Events sent to the view; SaveStart and SaveEnd bracket the wait for the roster result.
     */
    sealed class Events : IPresenterEventTypeEnum {
        class BuddySaved(val buddy: XmppBuddy) : Events()
        class ShowMessage(val message: String) : Events()
        class UpdateImAddress(val imAddress: String?) : Events()
        object SaveStart : Events()
        object SaveEnd : Events()
    }

    companion object {
        private const val TAG = "AddXmppBuddyPresenter"
        /**
         * Bundle keys: the account key holds the nickname passed to getAccount, and the
         * remote-address key holds the IM address to prefill.
         */
        const val KEY_ACCOUNT_IDENTIFIER = "KEY_ACCOUNT_IDENTIFIER"
        const val KEY_REMOTE_ADDRESS = "KEY_REMOTE_ADDRESS"
    }
}
