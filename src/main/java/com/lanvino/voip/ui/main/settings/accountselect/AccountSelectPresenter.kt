/*
 * Keeps a filtered list of account rows for an account picker and tells subscribed screens when
 * that list changes. setAccountListConfig stores the filter, the preselected account and the badge
 * flag, then rebuilds the rows. While subscribed, each registration state change, channel state
 * change or account change rebuilds them too. Each rebuild replaces items and fires
 * ACCOUNT_LIST_CHANGED, and the screen then reads items back.
 */
package com.lanvino.voip.ui.main.settings.accountselect

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.customelements.internal.views.tabs.BadgeInfo
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.voip.BriaSipGraph
import com.lanvino.voip.ui.main.accounts.AccountIcons
import com.lanvino.voip.ui.main.misc.createBadgeInfo

class AccountSelectPresenter : AbstractPresenter() {
    enum class Events : IPresenterEventTypeEnum {
        ACCOUNT_LIST_CHANGED
    }

    private val accounts: IAccounts get() = BriaGraph.accounts
    private val mwi get() = BriaGraph.mwi
    private val accountIcons: AccountIcons get() = BriaSipGraph.accountIcons

    /**
     * Replaced whole on every rebuild, never changed in place, and empty until the first config or
     * subscribe.
     */
    var items: List<AccountSelectListItem> = emptyList()
    private var showBadgeInfo: Boolean = false
    private var accountsFilter: IAccountsFilter = AccountsFilter.ALL
    private var selectedAccount: Account? = null

    fun setAccountListConfig(
        filter: IAccountsFilter,
        selectedAccountId: Int,
        showBadgeInfo: Boolean
    ) {
        accountsFilter = filter
        // The account is resolved once here, so later rebuilds mark rows by this stored account's
        // id.
        selectedAccount = accounts.getAccount(selectedAccountId)
        this.showBadgeInfo = showBadgeInfo
        refreshAccountItemList()
    }

    fun getSelectedAccountId(): Int {
        // -1 stands for no selection, the same default the screen passes when its config names no
        // account.
        return selectedAccount?.id ?: -1
    }

    override fun onSubscribe() {
        super.onSubscribe()
        // Rebuilding before the observers are attached gives the new subscriber a current list
        // even if no account event follows.
        refreshAccountItemList()
        accounts.attachStateObserver(accountsStateObserver)
        accounts.attachChangeObserver(accountsChangeObserver)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        accounts.detachChangeObserver(accountsChangeObserver)
        accounts.detachStateObserver(accountsStateObserver)
    }

    private fun refreshAccountItemList() {
        // Each rebuild rereads every account that passes the current filter. Only rows whose id
        // equals the stored account's id are marked selected.
        items = accounts.getAccounts(accountsFilter).map {
                AccountSelectListItem(
                    account = it,
                    id = it.id,
                    selected = getSelectedAccountId() == it.id,
                    mainIconDrawable = accountIcons.getAccountIcon(it),
                    pushIconDrawable = accountIcons.getPushIcon(it, false),
                    name = it.getStr(EAccountSetting.AccountName),
                    badgeInfo = createBadgeInfo(it)
                )
            }
        firePresenterEvent(Events.ACCOUNT_LIST_CHANGED)
    }

    /**
     * Returns null while badges are off, so rows carry no badge. Otherwise it builds a badge from
     * mwi's count of new messages for the account.
     */
    private fun createBadgeInfo(account: Account): BadgeInfo? {
        if (!showBadgeInfo) return null
        val countOfNewMessages = mwi.getCountOfNewMessagesFor(account)
        // With two arguments, this call resolves to the imported top-level createBadgeInfo, not to
        // this one-argument method.
        return createBadgeInfo(countOfNewMessages, context)
    }

    /**
     * Any state change on any account triggers a full rebuild, even for an account the filter
     * excludes.
     */
    private val accountsStateObserver = object : IAccountsStateObserver {
        override fun onStateChanged(account: Account, state: ERegistrationState) {
            refreshAccountItemList()
        }

        override fun onChannelStateChanged(
            account: Account,
            channel: AbstractRegistrationManager.RegistrationChannelId,
            state: IRegistrationChannelState
        ) {
            refreshAccountItemList()
        }
    }

    private val accountsChangeObserver = object : IAccountsChangeObserver {
        override fun onAccountsChanged(changeInfo: AccountsChangeInfo) {
            refreshAccountItemList()
        }
    }
}
