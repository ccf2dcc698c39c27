/*
 * Keeps the list of presence statuses a user may pick. The list is rebuilt from settings and from
 * the active IM accounts whenever an account's registration state or the set of accounts changes.
 * Observers are notified only when the list actually differs. The constructor builds the list
 * first and then attaches one observer object for both state and change events. Calling shutdown
 * detaches that observer, and it must be called to stop updates.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.SyncObservableDelegate

class PresenceStatuses(private val settings: ISettingsReader<ESetting>, private val accountsController: IAccounts) {
    /**
     * The list is replaced as a whole and never changed in place, so a list taken from list stays
     * the same. It is empty only until init runs.
     */
    private var mPresenceStatuses: List<EPresenceStatus> = emptyList()
    private val mObservable: SyncObservableDelegate<IPresenceStatusesObserver> = SyncObservableDelegate()
    private val mAccountsObserver = object : IAccountsStateObserver, IAccountsChangeObserver {
        override fun onStateChanged(account: Account, state: ERegistrationState) {
            this@PresenceStatuses.updatePresenceStatuses()

        }

        override fun onAccountsChanged(changes: AccountsChangeInfo) {
            this@PresenceStatuses.updatePresenceStatuses()

        }

        // Channel-level state changes are ignored. Only account state changes and account set
        // changes rebuild the list.
        override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {}
    }

    interface IPresenceStatusesObserver {
        fun onPresenceListUpdated()
    }

    init {
        // The first call compares against the empty list, so it always notifies, but no observer
        // can be attached yet. mObservable and mAccountsObserver are declared above init, so they
        // are already set up here.
        this.updatePresenceStatuses()
        this.accountsController.attachStateObserver(mAccountsObserver)
        this.accountsController.attachChangeObserver(mAccountsObserver)
    }

    fun shutdown() {
        this.accountsController.detachStateObserver(mAccountsObserver)
        this.accountsController.detachChangeObserver(mAccountsObserver)
    }

    val list: List<EPresenceStatus>
        get() {
            return this.mPresenceStatuses
        }

    val observable: IObservable<IPresenceStatusesObserver>
        get() = mObservable

    /**
     * Genband branding takes priority over passive presence, and passive presence takes priority
     * over having no active IM account. For example, with Genband off, passive presence off and no
     * ACTIVE_IM accounts, the list is just Offline and DoNotDisturb. OnThePhone appears only in
     * the default list.
     */
    private fun updatePresenceStatuses() {
        val genbandFeature = this.settings.getBool(ESetting.FeatureGenband)
        val passivePresenceFeature = this.settings.getBool(ESetting.FeaturePassivePresence)
        val imlessAccounts = this.accountsController.getAccounts(AccountsFilter.ACTIVE_IM).isEmpty()
        val oldPresenceStatuses = this.mPresenceStatuses
        if (genbandFeature) {
            this.mPresenceStatuses = listOf(EPresenceStatus.Connected, EPresenceStatus.Away, EPresenceStatus.OutToLunch, EPresenceStatus.Busy, EPresenceStatus.OnVacation, EPresenceStatus.DoNotDisturb, EPresenceStatus.AppearOffline)
        } else if (passivePresenceFeature) {
            this.mPresenceStatuses = listOf(EPresenceStatus.Available, EPresenceStatus.Away, EPresenceStatus.Busy, EPresenceStatus.DoNotDisturb, EPresenceStatus.AppearOffline)
        } else if (imlessAccounts) {
            this.mPresenceStatuses = listOf(EPresenceStatus.Offline, EPresenceStatus.DoNotDisturb)
        } else {
            this.mPresenceStatuses = listOf(EPresenceStatus.Available, EPresenceStatus.Away, EPresenceStatus.Busy, EPresenceStatus.DoNotDisturb, EPresenceStatus.OnThePhone, EPresenceStatus.AppearOffline)
        }

        // List inequality compares the elements in order. Rebuilding the same list therefore
        // notifies no one, while a change such as losing the last IM account alters the list and
        // fires onPresenceListUpdated.
        if (oldPresenceStatuses != this.mPresenceStatuses) {
            this.mObservable.notifyObservers{ it.onPresenceListUpdated() }
        }

    }
}
