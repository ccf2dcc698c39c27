/*
 * Lists the user's accounts and lets them add one, open its details, toggle it on or off, delete
 * it with undo, make it primary or view debug info. An AccountListAdapter renders the presenter's
 * data, and its clicks, long-press menu choices and toggles go to AccountListPresenter. Results
 * come back through onPresenterEvent as an undo bar or a toast. Adding runs as a chain: the
 * templates list opens for a result, its Result arrives in onNewMessageObject, and that opens the
 * details dialog in create mode.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.internal.views.undo.UndoActionView
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.PatchedLinearLayoutManager
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.Utils
import com.lanvino.voip.R
import com.lanvino.voip.databinding.AccountListScreenBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList

/**
 * Acts as the undo bar's listener, so onUndoClicked and onUndoHidden decide whether a deleted
 * account is restored or forgotten.
 */
class AccountListScreen : AbstractScreen<AccountListPresenter, AccountListScreenBinding>(),
	UndoActionView.UndoActionListener {

	companion object {
		/**
		 * Passed to the undo bar's setDuration after each successful delete.
		 */
		private const val DELETE_UNDO_DURATION = 4000
		private const val KEY_ACCOUNT_IDENTIFIER = "KEY_ACCOUNT_IDENTIFIER"
		private const val KEY_RECYCLER_LAYOUT_STATE = "KEY_RECYCLER_LAYOUT_STATE"
		/**
		 * Dialog ids given to showDialog and matched again in createDialog, so each value must
		 * stay distinct from the other.
		 */
		private const val DIALOG_ACCOUNT_DETAILS = 13631490
		private const val DIALOG_ACCOUNT_DEBUG_INFO = 13631491
	}

	private val branding: Branding
		get() = BriaGraph.branding
	private lateinit var adapter: AccountListAdapter

	override fun onPresenterEvent(event: PresenterEvent) {
		// The cast throws if a presenter event carries a type other than
		// AccountListPresenter.Events.
		val events = event.type as AccountListPresenter.Events

		// The undo bar calls are chained with ?., so nothing is shown when undoAction is null; the
		// show argument depends on whether the device type reports 1.
		when (events) {
			is AccountListPresenter.Events.AccountDeleteSuccess -> {
				// show the undo bar for the deleted account
				undoAction?.setButtonText(R.string.undo_action)
					?.setDuration(DELETE_UNDO_DURATION)
					?.setMessageText(events.message)
					?.setListener(this)
					?.show(if (AndroidUtils.getDeviceType(activity) == 1) 2 else 1)
			}
			is AccountListPresenter.Events.Toast -> {
				toastLong(events.message)
			}
		}.ensure
	}

	override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): AccountListScreenBinding {
		return AccountListScreenBinding.inflate(inflater)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The same presenter check picks both the add button's visibility and the long or short
		// empty-list text.
		binding.accountListAddAccount.setVisible(presenter.shouldShowAddButton())
		binding.accountListNoAccounts.setText(if (presenter.shouldShowAddButton()) R.string.tThereAreNoActiveAccounts else R.string.tThereAreNoActiveAccountsShort)
		binding.accountListAccounts.layoutManager = PatchedLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
		adapter = AccountListAdapter(
			presenter.cachedData,
			presenter.data,
			this::onItemClick,
			this::onItemLongClick,
			this::onItemToggled,
			this@AccountListScreen.branding
		)
		binding.accountListAccounts.adapter = adapter

		// Runs after the adapter is attached so the restored scroll position applies to real
		// items; on first creation the bundle is null and null state is passed.
		binding.accountListAccounts.layoutManager?.onRestoreInstanceState(
			savedInstanceState?.getParcelable(
				KEY_RECYCLER_LAYOUT_STATE
			)
		)
		binding.accountListAddAccount.onClick {
			showScreenForResult(EMainScreenList.ACCOUNT_TEMPLATES_LIST)
		}
	}

	override fun onStart(savedInstanceState: Bundle?) {
		super.onStart(savedInstanceState)

		// Registers for presenter events before the streams below are subscribed; onStop
		// unregisters in the reverse step.
		presenter.subscribe(this)

		presenter.noAccountsVisible
			.subscribeOnStart(mStartStopDisposables) { visible ->
				binding.accountListNoAccounts.setVisible(visible)
			}
		presenter.recyclerVisible
			.subscribeOnStart(mStartStopDisposables) { visible ->
				binding.accountListAccounts.setVisible(visible)
			}
		// The adapter subscribes into the same container as the screen, so its subscriptions share
		// the screen's start/stop lifetime.
		adapter.onStart(mStartStopDisposables)
	}

	override fun recolorViews(branding: Branding) {
		super.recolorViews(branding)
		branding.colorFloatingActionButton(binding.accountListAddAccount, ESetting.ColorBrandDefault)
	}

	override fun onPause(platformClosingNow: Boolean) {
		super.onPause(platformClosingNow)
		// Detaches the listener so the bar hiding while paused does not call onUndoHidden; onStop
		// clears the undo account instead.
		undoAction?.setListener(null)
	}

	override fun onSaveState(stateBundle: Bundle) {
		super.onSaveState(stateBundle)
		stateBundle.putParcelable(KEY_RECYCLER_LAYOUT_STATE, binding.accountListAccounts.layoutManager?.onSaveInstanceState())
	}

	override fun onStop(inBackground: Boolean) {
		super.onStop(inBackground)
		// Clears the account kept for undo because the undo bar can no longer report back after
		// onPause removed its listener.
		presenter.forgetUndoAccount()
		presenter.unsubscribe(this)
	}

	private fun onItemClick(itemData: AccountListPresenter.Item.AccountItem) {
		// Clicks on accounts the presenter rejects are ignored. Otherwise the details dialog opens
		// in edit mode with the item's id.
		if (presenter.canShowAccountDetails(itemData.account)) {
			val bundle = Bundle()
			bundle.putString("mode", "edit")
			bundle.putInt("account", itemData.id)
			showDialog(DIALOG_ACCOUNT_DETAILS, bundle)
		}
	}

	private fun onItemLongClick(item: AccountListPresenter.Item.AccountItem, view: View) {
		var menu = PopupMenu(activity, view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
		menu.inflate(R.menu.account_operations)
		// Each menu entry is shown per account: primary and delete only where the presenter allows
		// them, debug info only on debug builds.
		menu.menu.run {
			findItem(R.id.account_option_set_primary).isVisible = presenter.canSetAsPrimary(item.account)
			findItem(R.id.account_option_delete).isVisible = presenter.canDeleteAccount(item.account)
			findItem(R.id.account_option_debug_info).isVisible = Utils.Build.isDebug(activity)
		}

		menu.onMenuItemClickWithCatch {
			when(it.itemId) {
				R.id.account_option_debug_info -> showDialog(DIALOG_ACCOUNT_DEBUG_INFO, bundleOf(
					KEY_ACCOUNT_IDENTIFIER to item.account.identifier
				))
				R.id.account_option_delete -> presenter.deleteAccount(item.account)
				R.id.account_option_set_primary -> presenter.setPrimary(item.account)
			}
		}

		showPopupMenu(menu)
	}

	override fun createDialog(which: Int, data: Bundle?): Dialog? {
		return when (which) {
			DIALOG_ACCOUNT_DETAILS -> ScreenHolderDialog.builder(activity)
				.screen(EMainScreenList.ACCOUNT_DETAILS)
				.style(4)
				.bundle(data)
				.build()
			// With no bundle this falls back to the base dialog; a bundle without the key yields
			// an empty identifier for the debug lookup.
			DIALOG_ACCOUNT_DEBUG_INFO ->
				data?.let {
					val id = it.getString(KEY_ACCOUNT_IDENTIFIER, "")
					val builder = AlertDialog.Builder(activity)
						.setTitle("Account debug info")

					builder
						.setMessage(presenter.getAccountDebugInfo(id))
						.setPositiveButton(R.string.tOk, null)
						.setCancelable(true)
						.create()
				} ?: super.createDialog(which, data)
			else -> super.createDialog(which, data)
		}
	}

	override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog? {
		// Only the templates list opens as a result dialog here; every other screen is left to the
		// base class.
		if (whichScreen === EMainScreenList.ACCOUNT_TEMPLATES_LIST) {
			return ScreenHolderDialog.builder(activity)
				.screen(whichScreen)
				.style(4)
				.bundle(data)
				.build()
		}
		return super.createDialogForResult(whichScreen, data)
	}

	override fun onNewMessageObject(message: Any, sender: IScreenEnum) {
		if (sender === EMainScreenList.ACCOUNT_TEMPLATES_LIST) {
			(message as AccountTemplateListScreen.Result).let {
				showDialog(DIALOG_ACCOUNT_DETAILS, bundleOf(
					"mode" to "create",
					"template" to it.accountTemplate.name
				))
			}
		} else
			super.onNewMessageObject(message, sender)
	}

	override fun onUndoClicked() {
		// Asks the presenter to restore the account removed by the last delete.
		presenter.revertUndoAccount()
	}

	override fun onUndoHidden() {
		presenter.forgetUndoAccount()
	}

	private fun onItemToggled(item: AccountListPresenter.Item.AccountItem, nowEnabled: Boolean) {
		// Passes the switch's new state straight through; the adapter reports it already flipped.
		presenter.setAccountEnabled(item.account, nowEnabled)
	}

	override fun getPresenterClass(): Class<out AccountListPresenter> = AccountListPresenter::class.java
	override fun getTitle(): String = activity.getString(R.string.tAccounts)

}
