/*
 * Shows a list of account rows followed by one placeholder row, starting from the cached list
 * until the flowable delivers fresh data. Each emitted list is diffed against the current one on
 * the computation scheduler, then swapped into the adapter with its diff dispatched as change
 * notifications. Account rows pass clicks, long clicks and switch toggles to the callbacks given
 * to the constructor. A toggle first flips the matching item's enabled flag in the adapter's own
 * list. Updates arrive only after onStart has been called with the disposable bag that owns the
 * subscription.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import android.content.res.ColorStateList
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.diffDataClassLists
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.settings.accountlist.AccountListPresenter.Item
import com.lanvino.voip.ui.main.settings.accountlist.AccountListPresenter.Item.AccountItem

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AccountListAdapter(
    cachedData: List<Item>,
    private val dataFlowable: Flowable<List<Item>>,
    private val onItemClicked: (AccountItem) -> Unit,
    private val onItemLongClicked: (AccountItem, View) -> Unit,
    private val onAccountEnabledToggled: (AccountItem, Boolean) -> Unit,
    private val branding: Branding
) : RecyclerView.Adapter<AccountListAdapter.ViewHolder>() {
    /**
     * Only ever replaced as a whole list, inside the onStart subscriber; until the first emission
     * the cached data is what gets shown.
     */
    private var items = cachedData
    override fun getItemCount() = items.count()
    fun onStart(startStopDisposables: CompositeDisposable) {

        // Pairs each new list with the diff computed for it, so both reach the subscriber
        // together.
        data class DiffResult(val newData: List<Item>, val newDiffResult: DiffUtil.DiffResult)

        // The diff compares against whatever items holds when the map runs; account items are
        // keyed by id, while other items such as the placeholder object are keyed by themselves.
        dataFlowable
                .observeOn(Schedulers.computation())
                // Accounts are matched by their id
                .map { newData -> DiffResult(newData, diffDataClassLists(items, newData) { item -> if (item is AccountItem) item.id else item }) }
                .subscribeOnStart(startStopDisposables) { (newData, newDiffResult) ->
                    items = newData
                    // Runs after items has been reassigned, so positions in the dispatched
                    // notifications resolve against the new list when rows are rebound.
                    newDiffResult.dispatchUpdatesTo(this)
                }
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is AccountItem -> R.layout.account_list_item_p
        Item.LastItem -> R.layout.last_item_fab_placeholder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutView = inflateForRecycler(parent, viewType)
        // Any unexpected view type falls back to a placeholder holder.
        return when(viewType){
            R.layout.account_list_item_p -> ViewHolder.Account(layoutView, branding, onItemClicked, onItemLongClicked, ::handleAccountEnabledToggled)
            R.layout.last_item_fab_placeholder -> ViewHolder.LastItem(layoutView)
            else -> ViewHolder.LastItem(layoutView)
        }
    }

    /**
     * Inverts the stored flag instead of copying newState, so a later rebind shows the switch as
     * toggled without waiting for a new emission. If no account with that id is present, the
     * failure is reported through CrashInDebug, and the callback is still invoked either way.
     */
    private fun handleAccountEnabledToggled(item: AccountItem, newState: Boolean) {
        val accountData: Item.AccountItem? = items.filterIsInstance<AccountItem>().find { i -> i.id == item.id }
        if (accountData != null)
            accountData.isEnabled = !accountData.isEnabled
        else
            CrashInDebug.with("AccountListAdapter", "Item not found.")
        onAccountEnabledToggled(item, newState)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = items[position]
        // Used as an expression with ensure, so every subtype of Item must be handled here.
        when(item) {
            is AccountItem -> (viewHolder as ViewHolder.Account).bind(item)
            Item.LastItem -> {}
        }.ensure
    }

    /**
     * Sealed, so each holder is either an account row or the placeholder row.
     */
    sealed class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        class LastItem(itemView: View) : ViewHolder(itemView)

        class Account(
            itemView: View,
            private val branding: Branding,
            private val onItemClicked: (AccountItem) -> Unit,
            private val onItemLongClicked: (AccountItem, View) -> Unit,
            private val onAccountEnabledToggled: (AccountItem, Boolean) -> Unit
        ) : ViewHolder(itemView) {
            var accountName: TextView = itemView.findViewById(R.id.account_item_name)
            var accountInfo: TextView = itemView.findViewById(R.id.account_item_info)
            var registrationError: TextView = itemView.findViewById(R.id.account_item_error)
            var mainIcon: ImageView = itemView.findViewById(R.id.account_list_item_main_icon)
            var pushIcon: ImageView = itemView.findViewById(R.id.account_list_item_push_icon)
            var syncIcon: ImageView = itemView.findViewById(R.id.account_list_item_sync_icon)
            var switchView: SwitchCompat = itemView.findViewById(R.id.account_item_switch)
            var primaryIndicator: ImageView = itemView.findViewById(R.id.account_list_primary_indicator)
            lateinit var item: AccountItem

            /**
             * The indicator drawable and its fixed green tint do not depend on the item, so they
             * are set once per holder rather than on every bind.
             */
            init {
                primaryIndicator.setImageResource(R.drawable.ic_circle_red)
                primaryIndicator.imageTintList = ColorStateList.valueOf(0xFF39B24A.toInt())
            }

            fun bind(item: AccountItem) {
                this.item = item

                // Holders are recycled, so rows that are not clickable must explicitly drop the
                // background and both listeners left over from an earlier clickable row.
                if (item.isClickable) {
                    branding.rippleOnTouchBounded(itemView, ESetting.ColorSelection)
                    itemView.onClick { onItemClicked(item) }
                    itemView.onLongClick { onItemLongClicked(item, itemView) }
                } else {
                    itemView.background = null
                    itemView.setOnClickListener(null)
                    itemView.setOnLongClickListener(null)
                }

                accountName.text = item.name
                mainIcon.setImageResource(item.mainIcon)
                pushIcon.setImageResource(item.pushIcon)
                syncIcon.setImageResource(item.syncIcon)
                primaryIndicator.setVisible(item.isPrimary)
                // A null info hides the line; the text is selectable only on rows that show no
                // switch.
                item.info.apply {
                    if (this == null) accountInfo.visibility = GONE
                    else {
                        accountInfo.text = item.info
                        accountInfo.visibility = VISIBLE
                        accountInfo.setTextIsSelectable(!item.canEnableAndDisable)
                    }
                }
                if (item.canEnableAndDisable) {
                    switchView.visibility  = VISIBLE
                    // The listener is cleared before isChecked is set, so restoring a recycled
                    // switch's state does not fire a toggle for the wrong account.
                    switchView.setOnCheckedChangeListener(null)
                    switchView.isChecked = item.isEnabled
                    switchView.setOnCheckedChangeListener { _, newState -> onAccountEnabledToggled(item, newState) }
                } else {
                    switchView.visibility = GONE
                    switchView.setOnCheckedChangeListener(null)
                }

                registrationError.text = item.error
                // The error line is visible only when the text is non-empty and does not contain
                // "801".
                registrationError.setVisible(!item.error.isNullOrEmpty() && !item.error!!.contains("801"))
            }
        }
    }
}
