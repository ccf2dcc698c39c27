/*
 * Shows an account picker list and returns the picked account as its result. The config bundle is
 * read in onCreate and again in onNewConfig. It is handed to the presenter, which rebuilds the
 * rows. On every ACCOUNT_LIST_CHANGED the screen copies presenter.items into the adapter. The
 * presenter is subscribed only between onStart and onStop, so account-driven updates arrive only
 * in that span.
 */
package com.lanvino.voip.ui.main.settings.accountselect

import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.databinding.AccountSelectListV2Binding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R

class AccountSelectScreen : AbstractScreen<AccountSelectPresenter, AccountSelectListV2Binding>() {
    companion object {
        const val TAG = "AccountSelectScreen"
        const val KEY_FILTER = "ACCOUNT_FILTER"
        const val KEY_SHOW_BADGE_INFO = "SHOW_BADGE_INFO"
        const val KEY_SELECTED_ACCOUNT = "ACCOUNT_ID"
        const val KEY_TITLE = "SCREEN_TITLE"
    }

    private val coloring get() = BriaGraph.coloring
    private val branding get() = BriaGraph.branding

    /**
     * Passed as a Serializable under KEY_FILTER, and findAccountFilter maps each value to an
     * IAccountsFilter.
     */
    enum class FilterType {
        FILTER_ALL,
        FILTER_SIP_ACTIVE,
        ActiveSipOrSmsApi,
        FILTER_SIP_ENABLED,
        FILTER_IM_ACTIVE_NO_HARDWIRED,
        FILTER_SMS_ACTIVE
    }

    /**
     * Dismissal result holding the account from the clicked row.
     */
    class Result(val account: Account)

    private lateinit var adapter: AccountSelectListAdapter

    override fun onPresenterEvent(event: PresenterEvent) {
        // The cast expects the presenter to fire only its own Events type.
        when (event.type as AccountSelectPresenter.Events) {
            AccountSelectPresenter.Events.ACCOUNT_LIST_CHANGED -> {
                adapter.setItems(presenter.items)
            }
        }
    }

    override fun getPresenterClass(): Class<AccountSelectPresenter> {
        return AccountSelectPresenter::class.java
    }

    override fun getTitle(): String? {
        // The title is shown in the layout's own title view
        return null
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): AccountSelectListV2Binding {
        return AccountSelectListV2Binding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The config is applied before the adapter exists, so the adapter is created with the rows
        // from that rebuild.
        applyScreenConfig(savedInstanceState)

        // The title comes from the same bundle as the config under KEY_TITLE, and falls back to
        // the chooser string resource when absent.
        binding.dialogScreenTitleContainer.dialogScreenTitle.text = (savedInstanceState?.getString(KEY_TITLE)
            ?: getString(R.string.tAccChooserDialog))

        adapter = AccountSelectListAdapter(
            items = presenter.items,
            onItemClicked = ::onItemClick,
            coloring = coloring,
            branding = branding
        )

        with(binding.accountSelectList) {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@AccountSelectScreen.adapter
        }
    }

    override fun onNewConfig(config: Bundle?) {
        super.onNewConfig(config)
        applyScreenConfig(config)
        updateTitle()
    }

    private fun applyScreenConfig(config: Bundle?) {
        // A missing bundle or missing keys give the FILTER_ALL filter, no selection (-1) and no
        // badges. A KEY_FILTER value that is not a FilterType also falls back to FILTER_ALL.
        presenter.setAccountListConfig(
            findAccountFilter(
                (config?.getSerializable(KEY_FILTER) as? FilterType)
                    ?: FilterType.FILTER_ALL
            ),
            config?.getInt(KEY_SELECTED_ACCOUNT, -1) ?: -1,
            config?.getBoolean(KEY_SHOW_BADGE_INFO, false) ?: false,
        )
    }

    override fun onStart(config: Bundle?) {
        super.onStart(config)
        // Subscribing runs the presenter's onSubscribe, which rebuilds the list and attaches the
        // account observers.
        presenter.subscribe(this)
    }

    override fun onStop(isFinishing: Boolean) {
        super.onStop(isFinishing)
        presenter.unsubscribe(this)
    }

    private fun findAccountFilter(filterType: FilterType): IAccountsFilter {
        return when (filterType) {
            FilterType.FILTER_IM_ACTIVE_NO_HARDWIRED -> AccountsFilter.ACTIVE_IM_NO_HARDWIRED
            FilterType.FILTER_ALL -> AccountsFilter.ALL
            FilterType.FILTER_SIP_ACTIVE -> AccountsFilter.ACTIVE_SIP
            FilterType.FILTER_SIP_ENABLED -> AccountsFilter.ENABLED_SIP
            FilterType.FILTER_SMS_ACTIVE -> AccountsFilter.ACTIVE_SMS
            // Lists an account if it passes ACTIVE_SIP or ACTIVE_SMS, so an account that passes
            // only ACTIVE_SMS still appears.
            FilterType.ActiveSipOrSmsApi -> object : IAccountsFilter {
                override fun pass(account: Account): Boolean {
                    return AccountsFilter.ACTIVE_SIP.pass(account) || AccountsFilter.ACTIVE_SMS.pass(account)
                }
            }
        }
    }

    private fun onItemClick(item: AccountSelectListItem) {
        // The account is the object captured when the row was last rebuilt.
        dismissWithObjectResult(Result(item.account))
    }
}
