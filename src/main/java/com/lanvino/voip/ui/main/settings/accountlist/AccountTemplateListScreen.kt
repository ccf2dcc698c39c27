/*
 * Shows a searchable list of account templates and closes with the chosen template wrapped in
 * Result. onCreate builds the adapter over presenter.items and restores the scroll position and
 * search view state saved by onSaveState. The presenter is subscribed from onResume to onPause,
 * and in that window its LIST_RELOADED event redraws the list while ITSP_LOADING_FAILED shows a
 * toast. Search text goes to presenter.filterBy. A tapped template goes through
 * presenter.verifySelection before the screen is dismissed.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager

import com.lanvino.common.controller.settings.branding.AccountTemplate
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.voip.R
import com.lanvino.voip.databinding.AccountTemplateListScreenPBinding

class AccountTemplateListScreen : AbstractScreen<AccountTemplateListPresenter, AccountTemplateListScreenPBinding>() {
    private val branding: Branding
        get() = BriaGraph.branding

    /**
     * Created in onCreate, so onPresenterEvent and the click callback rely on onCreate having run
     * first.
     */
    private lateinit var mAdapter: AccountTemplateListAdapter

    override fun getPresenterClass(): Class<out AccountTemplateListPresenter> = AccountTemplateListPresenter::class.java

    override fun getTitle(): String = getString(R.string.tAccountTypes)

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = AccountTemplateListScreenPBinding.inflate(inflater)

    override fun getMenuId(): Int = R.menu.account_template_list_menu

    override fun onMenuItemClick(menuItem: MenuItem): Boolean =
        when (menuItem.itemId) {
            R.id.account_template_list_menu_search -> {
                binding.accountTemplateListScreenSearchView.open(true)
                true
            }
            else -> super.onMenuItemClick(menuItem)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter gets presenter.items only here and is never given another list, so reloads
        // show up only through changes to this same object.
        mAdapter = AccountTemplateListAdapter(presenter.items, this::onTemplateClicked, branding)

        with (binding.accountTemplatesList) {
            layoutManager = PatchedLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            // The layout manager is attached before its saved state is applied. The adapter is set
            // afterwards.
            layoutManager?.onRestoreInstanceState(savedInstanceState?.getParcelable(KEY_LAYOUT_STATE))
            adapter = mAdapter
        }

        // On first creation there is no saved bundle, so null is passed on to restoreState.
        initSearchView(savedInstanceState?.getBundle(SEARCH_VIEW_STATE))
    }

    override fun onResume() {
        super.onResume()
        // Paired with unsubscribe in onPause, so onPresenterEvent is only delivered while the
        // screen is resumed.
        presenter.subscribe(this)
    }

    override fun onPause(finishing: Boolean) {
        super.onPause(finishing)
        presenter.unsubscribe(this)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // These keys must match the ones read back in onCreate.
        outState.putBundle(SEARCH_VIEW_STATE, binding.accountTemplateListScreenSearchView.saveState())
        outState.putParcelable(KEY_LAYOUT_STATE, binding.accountTemplatesList.layoutManager?.onSaveInstanceState())
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)

        // The search view is closed and its handler removed only when the screen is finishing. On
        // an ordinary stop both stay in place for when the screen returns.
        if (finishing) {
            binding.accountTemplateListScreenSearchView.run {
                close()
                setEventHandler(null)
            }
        }
    }

    override fun onPresenterEvent(which: PresenterEvent) {
        when (which.type as AccountTemplateListPresenter.Events) {
            AccountTemplateListPresenter.Events.ITSP_LOADING_FAILED -> toastLong(R.string.tAccTemplates_ITSPFailed)
            is AccountTemplateListPresenter.Events.LIST_RELOADED ->mAdapter.notifyDataSetChanged() }.ensure
    }

    private fun onTemplateClicked(item: AccountTemplateListItemData.Template) {
        // An Error result only shows its text as a toast and the screen stays open. A Verified
        // result dismisses the screen with its template.
        val result = presenter.verifySelection(item)

        when (result) {
            is AccountTemplateListPresenter.VerifySelectionResult.Error -> toastLong(result.text)
            is AccountTemplateListPresenter.VerifySelectionResult.Verified -> dismissWithObjectResult(Result(result.template))
        }.ensure
    }

    private fun initSearchView(savedInstanceState: Bundle?) {
        binding.accountTemplateListScreenSearchView.run {
            setEventHandler(object : CustomSearchView.EventHandler {
                override fun onOpened() {}
                override fun onClosed() {}
                override fun onClear() {}
                override fun searchFor(searchString: String) {
                    presenter.filterBy(searchString)
                }
            })

            // A zero delayed-search interval, so searchFor reaches filterBy without any waiting
            // period.
            setDelayedSearchInterval(0)

            // The retry count and filter are reset on every onCreate, before the saved search view
            // state is applied below.
            presenter.run {
                resetRetryCount()
                resetFilter()
            }

            restoreState(savedInstanceState)
        }
    }

    /**
     * The object handed to dismissWithObjectResult. Callers read the chosen template from
     * accountTemplate.
     */
    class Result(val accountTemplate: AccountTemplate)

    companion object {
        private const val KEY_LAYOUT_STATE = "KEY_LAYOUT_STATE"
        private const val SEARCH_VIEW_STATE = "SEARCH_VIEW_STATE"
    }
}
