/*
 * Builds the account list screen's state from the shared account graph. Account changes,
 * registration state, XMPP sync state and call log sync state are merged and debounced. Each
 * signal rebuilds one item per non-temporary account plus a trailing LastItem. That list is shared
 * and replayed, and the empty-state and recycler visibility flows are derived from it. Account
 * change and state observers are attached in onSubscribe and detached in onUnsubscribe.
 * deleteAccount remembers the account, so the change observer can report success and
 * revertUndoAccount can recreate it from its template and stored settings.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import android.content.Context
import android.text.TextUtils
import com.lanvino.common.BriaApplication
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccountError
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelError
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.accounts.core.utils.AccountsLog
import com.lanvino.common.controller.calllog.remote.CallLogRemoteStorage
import com.lanvino.common.controller.im.remotestorage.xmppsync.XmppSyncUiHelper
import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.AccountTemplate
import com.lanvino.common.controller.settings.branding.EAccTemplateType
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.branding.GuiVisibilityStore
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.AccountsRx
import com.lanvino.common.util.Log
import com.lanvino.common.util.rx.AccountRegistrationStateTracker
import com.lanvino.voip.BriaSipGraph
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.accounts.AccountIcons
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Other action methods pass straight through to IAccounts, and the boolean helpers read account
 * settings, branding templates and GUI visibility to decide what the view may offer.
 */
class AccountListPresenter : AbstractPresenter() {

    /**
     * Holds the last account passed to deleteAccount until forgetUndoAccount, revertUndoAccount or
     * onUnsubscribe clears it; the change observer matches removed accounts against its id.
     */
    private var mUndoAccount: Account? = null
    /**
     * Holds the last list emitted by data and stays empty until something has subscribed and the
     * first list has been built.
     */
    var cachedData: List<Item> = listOf()

    val data: Flowable<List<Item>>
    val noAccountsVisible: Flowable<Boolean>
    val recyclerVisible: Flowable<Boolean>

    /**
     * Each of these getters reads the graph on every access instead of keeping a reference.
     */
    private val application: BriaApplication
        get() = BriaGraph.application

    private val settings: ISettingsReader<ESetting>
        get() = BriaGraph.settings

    private val accounts: IAccounts
        get() = BriaGraph.accounts

    private val accountsRx: AccountsRx
        get() = BriaGraph.accountsRx

    private val accountRegistrationStateTracker: AccountRegistrationStateTracker
        get() = BriaGraph.accountRegistrationStateTracker

    private val xmppSyncHelper: XmppSyncUiHelper
        get() = BriaGraph.xmppSyncUiHelper

    private val callLogSync: CallLogRemoteStorage
        get() = BriaGraph.remoteCallLogStorage

    private val guiVisibilityStore: GuiVisibilityStore
        get() = BriaGraph.guiVisibilityStore

    private val accountIcons: AccountIcons
        get() = BriaSipGraph.accountIcons

    private val mAccountsChangeObserver: IAccountsChangeObserver = object: IAccountsChangeObserver {

        override fun onAccountsChanged(changes: AccountsChangeInfo) {
            // Nothing is reported unless a delete is pending, and mUndoAccount is not cleared
            // here, so revertUndoAccount still works after the success message.
            mUndoAccount?.let{ undoAccount ->
                if(changes.hasRemovedAccounts()) {
                    // Only the first entry of removedAccounts is compared against the pending
                    // account.
                    changes.removedAccounts[0].let {
                        if (it.id == undoAccount.id) {
                            firePresenterEvent(Events.AccountDeleteSuccess(getString(
                                    R.string.tAccList_YouDeletedAccount,
                                    undoAccount.getStr(EAccountSetting.AccountName)
                            )))
                        }
                    }
                }
            }
        }
    }

    private val mAccountsStateObserver: IAccountsStateObserver = object: IAccountsStateObserver {

        // Only errors from an enable or delete action are shown as a toast; errors from other
        // sources are not reported from here.
        override fun onStateChanged(account: Account, state: ERegistrationState) {
            account.error?.let { accountError ->
                if(accountError.source == IAccountError.EAccountErrorSource.ActionEnable) {
                    firePresenterEvent(Events.Toast(account.error.getMessage(context, account.data)))
                }
            }

            account.error?.let { accountError ->
                if(accountError.source == IAccountError.EAccountErrorSource.ActionDelete)
                    firePresenterEvent(Events.Toast(account.error.getMessage(context, account.data)))
            }
        }

        // Per-channel state changes are ignored by this observer.
        override fun onChannelStateChanged(
                account: Account,
                channel: AbstractRegistrationManager.RegistrationChannelId,
                state: IRegistrationChannelState
        ) {
        }
    }

    init {
        // The XMPP and call log states only carry a trigger, so they map to GenericSignal, and
        // LATEST keeps just the newest when downstream lags. Debounce waits for 200 ms of quiet:
        // signals arriving 50 ms apart cause one rebuild 200 ms after the last. startWith builds
        // the first list at once, and replay(1).refCount shares one upstream among all three flows
        // and hands late subscribers the latest list.
        data = Flowable
                .merge(
                        accountsRx.anyChangeFlowable,
                        accountRegistrationStateTracker.anyChangeFlowable,
                        xmppSyncHelper.getMergedState()
                                .map { GenericSignal }
                                .toFlowable(BackpressureStrategy.LATEST),
                        callLogSync.state
                                .map { GenericSignal }
                                .toFlowable(BackpressureStrategy.LATEST)
                )
                .debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation()) // Filter out rapid chaotic reporting
                .startWith(GenericSignal) // Calculate on start
                .onBackpressureLatest()
                .map {
                    // Debounced signals arrive on the computation scheduler, while the initial
                    // startWith signal is handled on the subscribing thread.
                    Log.d("AccountListPresenter", "Calculating list items.")
                    // LastItem is always appended, so the list is never empty; that is why the
                    // visibility flows below count only AccountItems.
                    accounts.accounts
                            .filterNot { it.isTemporary } // Filter temporary accounts out
                            .map(::createItem) + Item.LastItem
                }
                .doOnNext { cachedData = it }
                .replay(1)
                .refCount()
        // With no non-temporary accounts the list is just [LastItem], giving noAccountsVisible
        // true and recyclerVisible false.
        noAccountsVisible = data.map { it.filterIsInstance<Item.AccountItem>().isEmpty() }
        recyclerVisible = data.map { it.filterIsInstance<Item.AccountItem>().isNotEmpty() }
    }

    override fun onSubscribe() {
        super.onSubscribe()
        // The observers are attached after super and detached in reverse order in onUnsubscribe.
        accounts.attachChangeObserver(mAccountsChangeObserver)
        accounts.attachStateObserver(mAccountsStateObserver)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        // The pending undo account is cleared before detaching, so a removal that arrives after
        // this produces no success message.
        forgetUndoAccount()
        accounts.detachStateObserver(mAccountsStateObserver)
        accounts.detachChangeObserver(mAccountsChangeObserver)
    }

    /**
     * All six conditions must hold. The size check counts every account, temporary ones included,
     * because accounts.accounts is unfiltered here. Example: with two accounts, an enabled, named,
     * Registered SIP account that is not primary yields true.
     */
    fun canSetAsPrimary(account: Account): Boolean =
            !TextUtils.isEmpty(account.getStr(EAccountSetting.AccountName))
                    && account.getType() === EAccountType.Sip
                    && accounts.accounts.size > 1
                    && account != accounts.primaryAccount
                    && account.isEnabled
                    && account.getState() === ERegistrationState.Registered

    /**
     * Non-provisioned accounts are always deletable; provisioned ones only while
     * FeatureHideDeleteProvAccount is false.
     */
    fun canDeleteAccount(account: Account): Boolean =
            (account.getEnum(EAccountSetting.TemplateType, EAccTemplateType::class.java)
                    !== EAccTemplateType.Provisioned
                    || !settings.getBool(ESetting.FeatureHideDeleteProvAccount))

    /**
     * Returns an empty string when no account has this identifier.
     */
    fun getAccountDebugInfo(accountIdentifier: String): String =
            accounts.getAccount(accountIdentifier)?.let {
                AccountsLog.getAccountInfo(it, context)
            } ?: ""

    fun setAccountEnabled(account: Account, enabled: Boolean) {
        if(enabled) {
            accounts.enableAccount(account)
        } else {
            accounts.disableAccount(account)
        }
    }

    fun deleteAccount(account: Account) {
        // The account is stored before deleting, so it is already set whenever the change
        // notification arrives.
        mUndoAccount = account
        accounts.deleteAccount(account)
    }

    fun setPrimary(acc: Account) {
        accounts.setPrimaryAccount(acc)
    }

    fun forgetUndoAccount() {
        mUndoAccount = null
    }

    /**
     * The template is rebuilt from the deleted account's template id, and every stored setting is
     * copied over it before a new account is created. With no pending account nothing is created,
     * but the pending reference is still cleared.
     */
    fun revertUndoAccount() {
        mUndoAccount?.let { account ->
            val template = AccountTemplate(
                    account.data.getAccountTemplate(context).id,
                    account.data.getAccountTemplate(context)
            )
            account.data.accountSettings.forEach { (key, value) ->
                template.set(key, value)
            }
            accounts.createAccount(template)
        }
        forgetUndoAccount()
    }

    /**
     * A template that has no entry for RootAccountPrefScreen yields null, which is not Hidden, so
     * details are shown unless the account is hardwired.
     */
    fun canShowAccountDetails(account: Account): Boolean {
        val accTemplate = account.data.getAccountTemplate(context)
        return accTemplate.visibilities[EGuiElement.RootAccountPrefScreen] != EGuiVisibility.Hidden
                && !account.getBool(EAccountSetting.Hardwired)
    }

    /**
     * As with account info below, a missing visibility entry counts as visible.
     */
    fun shouldShowAddButton(): Boolean {
        return guiVisibilityStore.getGuiVisibilities()[EGuiElement.AddAccountButton] != EGuiVisibility.Hidden
    }

    fun shouldShowAccountInfo(): Boolean {
        return guiVisibilityStore.getGuiVisibilities()[EGuiElement.AccountInfo] != EGuiVisibility.Hidden
    }

    private fun AccountData.getAccountTemplate(context: Context):  AccountTemplate =
            Settings.get(context).accountTemplatesProvider.getAccountTemplate(this)

    /**
     * canEnableAndDisable is the inverse of Hardwired. The account is set after construction
     * because it is not a constructor property, so it takes no part in the data class equality.
     */
    private fun createItem(account: Account): Item.AccountItem = Item.AccountItem(
            account.getId(),
            getAccountName(account),
            getAccountInfo(account),
            getErrorMessage(account),
            accounts.isPrimaryAccount(account),
            canShowAccountDetails(account),
            !account.getBool(EAccountSetting.Hardwired),
            account.getBool(EAccountSetting.Enabled),
            accountIcons.getAccountIcon(account),
            accountIcons.getPushIcon(account, false),
            getSyncIcon(account)
    ).apply {
        this.account = account
    }

    /**
     * Disabled accounts show no error. For SIP accounts every error goes on its own line, and
     * channel errors are prefixed with the channel name. Example: a Sip error "timeout" and a
     * PublicPush error "denied" with code 403 give "SIP: timeout\nPush: denied [403]". Other
     * account types show account.error only when Unregistered or RegistrationFailed.
     */
    private fun getErrorMessage(account: Account): String? {
        if (!account.isEnabled)
            return null

        return if (account.type === EAccountType.Sip) {
            val allErrors = account.allErrors
            if (allErrors.isEmpty())
                null
            else {
                val builder = StringBuilder()
                for (e in allErrors) {
                    // The separator is added only before the second and later entries, so there is
                    // no leading or trailing newline.
                    if (builder.length > 0)
                        builder.append("\n")
                    if (e is IRegistrationChannelError) {
                        val channelDisplayName = e.channel
                        builder.append(getChannelDisplayName(channelDisplayName))
                        builder.append(": ")
                        builder.append(e.getMessage(application, account.data))
                        // A push error code of -1 is left out of the text.
                        if (e.channel == ERegistrationChannel.PublicPush && e.getCode() != -1) {
                            builder.append(" [")
                            builder.append(e.getCode())
                            builder.append("]")
                        }
                    } else {
                        builder.append(e.getMessage(application, account.data))
                    }
                }
                builder.toString()
            }
        } else {
            when (account.state) {
                ERegistrationState.Unregistered, ERegistrationState.RegistrationFailed -> account.error?.getMessage(application, account.data)
                else -> null
            }
        }
    }

    /**
     * The channel's name as shown before its error text, e.g. "SIP: message".
     */
    private fun getChannelDisplayName(channel: ERegistrationChannel): String = when (channel) {
        ERegistrationChannel.Sip -> "SIP"
        ERegistrationChannel.Xmpp -> "XMPP"
        ERegistrationChannel.RemoteSync -> "Remote Sync"
        ERegistrationChannel.PublicPush -> "Push"
        ERegistrationChannel.LegacyPush -> "Legacy Push"
        ERegistrationChannel.StrettoTunnel -> "Tunnel"
        ERegistrationChannel.XmppProxy -> "XMPP Proxy"
        ERegistrationChannel.XmppPush -> "XMPP Push"
    }

    /**
     * 	Hide sync status (transparent icon) for following cases :
     *
     *		FeatureRemoteSync is DISABLED
     *		FeatureRemoteSync is ENABLED AND
     *		The account is SIP type AND
     *		UseCallHistoryStrettoSync is DISABLED
     *
     *		The account is SMS_API type
     *
     *		The account is XMPP type AND
     *		RemoteSyncEnabled of account is FALSE
     *
     *	Status of sync : Disable, Not registered, Registered
     *
     *		The account is DISABLED						=> ALWAYS DISABLED ICON
     *
     *		The account is SIP and
     *		CallLogRemoteStorage state is CONNECTED 	=> REGISTERED ICON
     *
     *		The account is not SIP and
     *		XMPP sync state is CONNECTED 				=> REGISTERED ICON
     *
     *												OTHERWISE => NOT REGISTERED ICON
     */
    private fun getSyncIcon(account: Account): Int {
        // The transparent drawable hides the sync status: remote sync is off globally, a SIP
        // account runs without call history sync, or the account is SMS API.
        if ((!settings.getBool(ESetting.FeatureRemoteSync) /* is DISABLED*/)
                || (account.type === EAccountType.Sip && !settings.getBool(ESetting.UseCallHistoryStrettoSync))
                || account.type === EAccountType.SmsApi) {

            return R.drawable.transparent
        }

        // XMPP accounts whose own RemoteSyncEnabled is false are hidden as well.
        if ((account.type === EAccountType.SmsApi || account.type === EAccountType.Xmpp)
                && !account.getBool(EAccountSetting.RemoteSyncEnabled)) {

            return R.drawable.transparent
        }
        // A disabled account shows the disabled icon whatever its sync state is.
        if (!account.isEnabled) {
            return R.drawable.im_sync_status_disabled

        } else {
            // Every SIP account shares the single call log sync state, while other types use their
            // own per-account XMPP sync state.
            val synced = when (account.type) {
                EAccountType.Sip -> callLogSync.currentState === ERemoteSyncState.Connected
                else -> xmppSyncHelper.getState(account) === ERemoteSyncState.Connected
            }
            return if (synced) R.drawable.im_sync_status_registred else R.drawable.im_sync_status_notregistred
        }
    }

    private fun getAccountName(account: Account): String {
        var name = account.getStr(EAccountSetting.AccountName)
        // An empty account name falls back to a localized placeholder string.
        if (name.isEmpty()) {
            name = getString(R.string.tEmptyAccountName)
        }
        return name
    }

    /**
     * With ShowUriDomain on, the result is user@domain. Otherwise it is the user name, but only
     * when that differs from the account name. Example: user "100", domain set, name "100",
     * ShowUriDomain off gives null. The result is also null when account info is hidden or the
     * user or domain is empty.
     */
    private fun getAccountInfo(acc: Account): String? {

        val userName = acc.getStr(EAccountSetting.UserName)
        val domain = acc.getStr(EAccountSetting.Domain)
        val accountName = acc.getStr(EAccountSetting.AccountName)

        if (shouldShowAccountInfo()) {
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(domain)) {
                if (settings.getBool(ESetting.ShowUriDomain)) {
                    return "$userName@$domain"
                } else if (!TextUtils.equals(userName, accountName)) {
                    return userName
                }
            }
        }

        return null
    }

    /**
     * idForDiffing is the stable key for list diffing. Account ids are integers, so their string
     * form never equals LastItem's "L".
     */
    sealed class Item {
        abstract val idForDiffing: String

        data class AccountItem(
                var id: Int,
                var name: String,
                var info: String?,
                var error: String?,
                var isPrimary: Boolean,
                val isClickable: Boolean,
                var canEnableAndDisable: Boolean,
                var isEnabled: Boolean,
                var mainIcon: Int,
                var pushIcon: Int,
                var syncIcon: Int
        ) : Item() {
            override val idForDiffing: String
                get() = id.toString()
            /**
             * This must be set before it is read, which createItem does right after construction.
             */
            lateinit var account: Account
        }

        /**
         * LastItem is the single row placed after all account rows.
         */
        object LastItem : Item() {
            override val idForDiffing: String
                get() = "L"
        }
    }

    /**
     * These events are fired to the view: Toast for enable or delete action errors, and
     * AccountDeleteSuccess once the pending account's removal is seen.
     */
    sealed class Events : IPresenterEventTypeEnum {
        class Toast(val message: String) : Events()
        class AccountDeleteSuccess(val message: String) : Events()
    }
}
