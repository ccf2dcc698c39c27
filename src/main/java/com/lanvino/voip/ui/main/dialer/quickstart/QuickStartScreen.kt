/*
 * Shows a dialog-hosted list of quick start actions and turns each tap into a presenter call.
 * onCreate fills a QuickStartAdapter from presenter.getItems() and passes the phone number from
 * the bundle to the presenter. Presenter events are received only between onResume and onPause.
 * Most taps dismiss the holder dialog at once. Others keep it open while a confirm dialog, the
 * star codes screen or an asynchronous fetch runs, and the READY events that end a fetch dismiss
 * it.
 */
package com.lanvino.voip.ui.main.dialer.quickstart

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R
import com.lanvino.voip.databinding.QuickStartBinding
import com.lanvino.voip.ui.main.dialer.quickstart.QuickStartDataProvider.EQuickStartItem
import com.lanvino.voip.ui.main.dialer.quickstart.QuickStartDataProvider.Item
import com.lanvino.voip.ui.main.dialer.quickstart.QuickStartDataProvider.Item.CoreItem
import com.lanvino.voip.ui.main.dialer.quickstart.QuickStartPresenter.Events
import com.lanvino.voip.ui.main.misc.EMainScreenList

class QuickStartScreen : AbstractScreen<QuickStartPresenter, QuickStartBinding>() {

	/**
	 * Published to the caller when the presenter reports EXECUTION_FINISHED: ok plus an error
	 * title and message.
	 */
	class Result(val ok: Boolean, val errorTitle: String, val errorMessage: String)

	/**
	 * Assigned in onCreate and read again on ITEM_LIST_CHANGED, so it must exist before that event
	 * is handled.
	 */
	private lateinit var adapter: QuickStartAdapter
	/**
	 * A getter, so every access reads BriaGraph.branding again instead of keeping a copy.
	 */
	private val branding: Branding get() = BriaGraph.branding

	override fun getPresenterClass(): Class<out QuickStartPresenter> = QuickStartPresenter::class.java

	override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = QuickStartBinding.inflate(inflater)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding.title.dialogScreenTitle.setText(R.string.tQuickStartMenu)
		binding.quickStartList.apply {
			layoutManager = LinearLayoutManager(activity)
			// The this@ qualifier is needed because inside apply, a bare adapter means the
			// RecyclerView's own property.
			this@QuickStartScreen.adapter = QuickStartAdapter(::onItemClick, branding)
			this@QuickStartScreen.adapter.setItems(presenter.getItems())
			adapter = this@QuickStartScreen.adapter
		}
		// Restored state and later onNewConfig bundles both go through the same path.
		setConfigurationUsingBundle(savedInstanceState)
	}

	override fun recolorViews(branding: Branding) {
		super.recolorViews(branding)
		branding.colorTextContrasted(binding.title.dialogScreenTitle, ESetting.ColorNavBar)
		branding.colorBackgroundSolid(binding.title.dialogScreenTitleContainer, ESetting.ColorNavBar)
	}

	public override fun onNewConfig(configuration: Bundle?) {
		super.onNewConfig(configuration)
		setConfigurationUsingBundle(configuration)
	}

	/**
	 * A null bundle and a missing key both give "", so the presenter always receives a non-null
	 * number.
	 */
	private fun setConfigurationUsingBundle(configuration: Bundle?) {
		if (configuration == null) {
			presenter.setPhoneNumber("")
		} else {
			presenter.setPhoneNumber(configuration.getString(KEY_PHONE_NUMBER, ""))
		}
	}

	override fun onResume() {
		super.onResume()
		// Paired with unsubscribe in onPause, so a paused screen gets no events.
		presenter.subscribe(this)
	}

	override fun onPause(finishing: Boolean) {
		super.onPause(finishing)
		presenter.unsubscribe(this)
	}

	override fun onDestroy(finishing: Boolean) {
		super.onDestroy(finishing)
		destroyPresenter()
	}

	override fun onPresenterEvent(event: PresenterEvent) {
		// The event type and each event's data are cast unchecked, so a mismatched payload throws
		// ClassCastException.
		when (event.type as Events) {
			Events.ITEM_LIST_CHANGED -> adapter.setItems(presenter.getItems())
			Events.SHOW_INFO -> toastLong(event.data as String)
			Events.EXECUTION_FINISHED -> {
				val result = event.data as Result
				publishResultObject(result)
			}
			Events.CALENDAR_INFO_READY -> {
				// The holder dialog was left open when the fetch started and closes once the info
				// arrives.
				dismissScreenHolderDialog()
				addEventToCalendar(getString(R.string.comm_log_vccs_call), event.data as String?)
			}
			Events.COPY_VCCS_URL_READY -> {
				dismissScreenHolderDialog()
				AndroidUtils.copyTextToClipboard(activity, event.data as String?, getString(R.string.tCollab_JoinCollabLink))
				toastLong(R.string.tCollab_JoinLinkCopiedToClipboard)
			}
			Events.SHOW_MAX_CALLS_REACHED_DIALOG -> showDialog(DIALOG_MAX_NUM_OF_CALLS_REACHED)
			Events.DISMISS_ACTIONS_DIALOG -> dismissScreenHolderDialog()
			else -> {
			}
		}
	}

	private fun onItemClick(item: Item) {
		// Items that open a follow-up dialog or screen keep the quick start dialog open
		var dismissDialog = true
		when (item.coreItem) {
			is CoreItem.EnumItem -> when (item.coreItem.value) {
				EQuickStartItem.StartCollabConference -> {
					// With a conference already running, the user must confirm first, and the
					// positive button starts as host.
					if (presenter.hasConference()) {
						dismissDialog = false
						showDialog(DIALOG_VCCS_HOST_CONFIRM)
					} else {
						presenter.executeStartCollabConference()
					}
				}
				EQuickStartItem.StarCodes -> {
					dismissDialog = false
					showScreenForResult(EMainScreenList.STAR_CODES)
				}
				// The dialog stays open until CALENDAR_INFO_READY dismisses it, and the toast
				// covers the wait.
				EQuickStartItem.ScheduleCollabConference -> {
					dismissDialog = false
					presenter.executeScheduleCollabConference()
					toastLong(R.string.tCollab_PleaseWaitToGetConferenceInfo)
				}
				// The dialog stays open until COPY_VCCS_URL_READY dismisses it after copying.
				EQuickStartItem.CopyConferenceLinkToClipboard -> {
					dismissDialog = false
					presenter.executeCopyConferenceLinkToClipboard()
					toastLong(R.string.tCollab_PleaseWaitToGetConferenceInfo)
				}
				else -> {
					presenter.executeQuickStartItem(item.coreItem.value)
				}
			}
			is CoreItem.CustomItem -> presenter.executeCustomQuickStartItem(item.coreItem.value)
		}
		if (dismissDialog) {
			dismissScreenHolderDialog()
		}
	}

	/**
	 * Builds the dialogs for the ids passed to showDialog, and every button closes the holder
	 * dialog too.
	 */
	override fun createDialog(which: Int, configuration: Bundle?): Dialog? {
		return when (which) {
			DIALOG_VCCS_HOST_CONFIRM -> AlertDialog.Builder(activity)
				.setTitle(R.string.tCollab_AnotherConferenceTitle)
				.setMessage(R.string.tCollab_AnotherConferenceText)
				.setPositiveButton(R.string.tCollab_AnotherConferencePositive) { _, _ ->
					presenter.startCollabAsHost()
					dismissScreenHolderDialog()
				}
				.setNegativeButton(R.string.tCollab_AnotherConferenceNegative) { _, _ ->
					dismissScreenHolderDialog()
				}
				.setCancelable(true)
				.create()
			DIALOG_MAX_NUM_OF_CALLS_REACHED -> AlertDialog.Builder(activity)
				.setMessage(R.string.msgTooManyCalls)
				.setPositiveButton(android.R.string.ok) { _, _ ->
					dismissScreenHolderDialog()
				}
				.create()
			else -> super.createDialog(which, configuration)
		}
	}

	override fun createDialogForResult(whichScreen: IScreenEnum, bundle: Bundle): ScreenHolderDialog? {
		return if (whichScreen === EMainScreenList.STAR_CODES) {
			// Star codes is shown untitled with style 0 and gets the caller's bundle unchanged.
			ScreenHolderDialog.builder(activity).screen(EMainScreenList.STAR_CODES).style(0).showTitle(false).bundle(bundle).build()
		} else super.createDialogForResult(whichScreen, bundle)
	}

	override fun onNewMessage(resultBundle: Bundle, fromWhichScreen: IScreenEnum) {
		super.onNewMessage(resultBundle, fromWhichScreen)
		if (fromWhichScreen === EMainScreenList.STAR_CODES) {
			// These keys must match what the star codes screen puts in its result, and a missing
			// code arrives as null.
			val code = resultBundle.getString("RESULT_SELECTED_STAR_CODE")
			val isDtmf = resultBundle.getBoolean("RESULT_SELECTED_IS_DTMF")
			presenter.callStarCode(code, isDtmf)
		}
	}

	private fun addEventToCalendar(title: String?, description: String?) {
		// Start and end are both now, giving a zero-length event for the user to adjust in the
		// calendar app.
		val startMillis: Long = System.currentTimeMillis()
		val endMillis: Long = System.currentTimeMillis()
		val intent = Intent(Intent.ACTION_INSERT)
			.setData(CalendarContract.Events.CONTENT_URI)
			.putExtra(CalendarContract.Events.TITLE, title)
			.putExtra(CalendarContract.Events.DESCRIPTION, description)
			.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
			.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis)
		// resolveActivity returns null when no app handles the insert, so a toast is shown instead
		// of starting an activity that nothing can handle.
		if (intent.resolveActivity(activity.packageManager) != null) {
			activity.startActivity(intent)
		} else {
			toastLong(R.string.tCollab_MissingCalendarAppOnDevice)
		}
	}

	/**
	 * The visible heading is set on binding.title in onCreate instead.
	 */
	override fun getTitle(): String? = null

	companion object {
		private const val TAG = "QuickStartScreen"

		/**
		 * Private ids that showDialog passes to createDialog, which matches them.
		 */
		private const val DIALOG_VCCS_HOST_CONFIRM = 13631489
		private const val DIALOG_MAX_NUM_OF_CALLS_REACHED = 13631490

		/**
		 * Callers put the number to pre-fill under this key in the configuration bundle.
		 */
		const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
	}
}
