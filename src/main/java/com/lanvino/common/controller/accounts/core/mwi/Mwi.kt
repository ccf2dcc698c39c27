/*
 * Works out how many new voicemail messages are waiting on SIP accounts and publishes a stream
 * that recomputes the total when relevant account data changes. Each account's result is read from
 * its settings, and the total combines them so that exact counts take priority over a bare waiting
 * flag. The observable merges add, remove and relevant update events, debounces them, seeds one
 * initial tick, recomputes the total from IAccounts and drops repeated values. The class keeps no
 * mutable state of its own.
 */
package com.lanvino.common.controller.accounts.core.mwi

import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.AccountsRx
import com.lanvino.common.util.CrashInDebug
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class Mwi(
    private val accounts: IAccounts,
    private val accountsRx: AccountsRx,
) {

    /**
     * None means nothing is waiting, Exactly carries a positive count, and Some means messages are
     * waiting but their number is unknown.
     */
    sealed class MessageCount {
        object None : MessageCount()
        data class Exactly(val value: Int) : MessageCount()
        object Some : MessageCount()
    }

    /**
     * Checks run in order. Non-SIP or disabled accounts are unexpected here, so they hit
     * CrashInDebug before returning None. A missing voicemail number gives None even if a count is
     * stored. A positive NewVMCount wins over the flag, so count 3 with flag "yes" gives
     * Exactly(3).
     */
    fun getCountOfNewMessagesFor(account: Account): MessageCount {
        when {
            account.type != EAccountType.Sip -> {
                CrashInDebug.with(TAG, "Unexpected type:${account.identifier}")
                return MessageCount.None
            }

            !account.isEnabled -> {
                CrashInDebug.with(TAG, "Unexpected disabled account: ${account.identifier}")
                return MessageCount.None
            }

            TextUtils.isEmpty(account.getStr(EAccountSetting.VMNumber)) -> {
                return MessageCount.None
            }

            account.getInt(EAccountSetting.NewVMCount) > 0 -> {
                return MessageCount.Exactly(account.getInt(EAccountSetting.NewVMCount))
            }

            account.getStr(EAccountSetting.MwiWaitingMsg).equals("yes", ignoreCase = true) -> {
                return MessageCount.Some
            }

            else -> return MessageCount.None
        }
    }

    fun getTotalCountOfNewMessages(): MessageCount {
        val countsOfNewMessages = accounts.accounts
            .filter { it.isEnabled }.filter { it.type == EAccountType.Sip }
            .map { getCountOfNewMessagesFor(it) }

        val exactly = countsOfNewMessages
            .filterIsInstance<MessageCount.Exactly>()

        // Exact counts are summed and any Some is ignored, so Exactly(2), Some and Exactly(3) give
        // Exactly(5).
        if (exactly.any()) {
            return MessageCount.Exactly(exactly.sumOf { it.value })
        }

        return if (countsOfNewMessages.any { it is MessageCount.Some }) {
            MessageCount.Some
        } else {
            MessageCount.None
        }
    }

    /**
     * Each read of this property builds a new chain.
     */
    val totalCountOfNewMessagesObservableWithInitialValue: Observable<MessageCount>
        get() {
            val wheneverAccountIsCreated = accountsRx.addedAccountsObservable
                .filter { it.type == EAccountType.Sip }
                .map { 0 }

            val wheneverAccountIsRemoved = accountsRx.removedAccountsObservable
                .filter { it.type == EAccountType.Sip }
                .map { 0 }

            val wheneverAccountIsUpdated = accountsRx.updatedAccountsObservable
                .filter { it.account.type == EAccountType.Sip }
                .filter {
                    // Updates to any other setting are filtered out so they do not trigger a
                    // recount.
                    setOf(
                        EAccountSetting.Enabled,
                        EAccountSetting.NewVMCount,
                        EAccountSetting.SavedVMCount,
                        EAccountSetting.MwiWaitingMsg,
                        EAccountSetting.VMNumber
                    ).contains(it.accountSetting)
                }
                .map { 0 }

            // Debounce collapses a burst of events within 100 ms into one recount. startWith gives
            // subscribers the current total at once. distinctUntilChanged relies on data class and
            // object equality, so two consecutive Exactly(2) values emit only once.
            val result = Observable.merge(
                wheneverAccountIsCreated,
                wheneverAccountIsRemoved,
                wheneverAccountIsUpdated
            )
                .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                .startWith(0) // An onNext to initial state
                .map { getTotalCountOfNewMessages() }
                .distinctUntilChanged()
            return result
        }

    companion object {
        private const val TAG = "Mwi"
    }
}
